/*
 * Computes the lowest Go minor version a build-constraint tree demands by walking it recursively,
 * where -1 means no requirement, 0 means go1 and N means go1.N. The sign tracks negation: under a
 * negative sign, AND and OR swap between taking the maximum and the minimum, and version tags stop
 * counting.
 */
package com.selradex.type2.go.go.build.constraint

import com.selradex.inspections.buildTag.GoBuildAndElement
import com.selradex.inspections.buildTag.GoBuildElement
import com.selradex.inspections.buildTag.GoBuildNotElement
import com.selradex.inspections.buildTag.GoBuildOrElement
import com.selradex.inspections.buildTag.GoBuildParElement
import com.selradex.inspections.buildTag.GoBuildTagElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.annotations.ApiStatus

// Returns the minimum Go version ("go1" or "go1.N") required by the build
// constraint x, or null if it requires none.
@ApiStatus.Internal
fun GoVersion(x: GoBuildElement): String? {
  // For go1.18 && go1.20 this gives max(18, 20) = 20, hence "go1.20"; for go1.18 || linux it gives
  // min(18, -1) = -1, hence null.
  val v = minVersion(x, +1)
  return when {
    v < 0 -> null
    v == 0 -> "go1"
    else -> "go1.${v}"
  }
}

private fun minVersion(z: GoBuildElement, sign: Int): Int {
  fun goVersionComparator(sign: Int) = if (sign < 0) ::orVersion else ::andVersion

  when (z) {
    is GoBuildAndElement -> {
      return PsiTreeUtil.getChildrenOfTypeAsList(z, GoBuildElement::class.java)
                        .map { minVersion(it, sign) }
                        .reduceOrNull(goVersionComparator(sign)) ?: -1
    }
    is GoBuildOrElement -> {
      return PsiTreeUtil.getChildrenOfTypeAsList(z, GoBuildElement::class.java)
                        .map { minVersion(it, sign) }
                        .reduceOrNull(goVersionComparator(-sign)) ?: -1
    }
    is GoBuildNotElement -> {
      // A negation with anything but exactly one operand yields -1.
      return PsiTreeUtil.getChildrenOfTypeAsList(z, GoBuildElement::class.java)
                        .singleOrNull()?.let {
                          minVersion(it, -sign)
                        } ?: -1
    }
    is GoBuildTagElement -> {
      // A negated version tag such as !go1.21 cannot force a minimum, so it adds no requirement.
      if (sign < 0) {
        return -1
      }
      val tag = z.text
      if (tag == "go1") {
        return 0
      }
      if (!tag.startsWith("go1.")) {
        return -1
      }
      // A suffix that is not a number, such as go1.x, counts as no requirement.
      return tag.substring(4).toIntOrNull() ?: -1
    }
    is GoBuildParElement -> {
      return PsiTreeUtil.getChildrenOfTypeAsList(z, GoBuildElement::class.java)
                        .singleOrNull()?.let { minVersion(it, sign) } ?: -1
    }
    else -> {
      return -1
    }
  }
}

private fun andVersion(x: Int, y: Int): Int {
  if (x > y) {
    return x
  }
  return y
}

private fun orVersion(x: Int, y: Int): Int {
  if (x < y) {
    return x
  }
  return y
}
