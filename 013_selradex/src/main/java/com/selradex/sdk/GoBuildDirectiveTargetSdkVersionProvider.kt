/*
 * Supplies a file's target Go version from its go:build constraint. The provider applies only when
 * the module's SDK supports language levels in build constraints and a version can be read from
 * the file.
 */
package com.selradex.sdk

import com.selradex.inspections.buildTag.GoBuildTagUtil
import com.selradex.psi.properties.GoFileProperties
import com.selradex.type2.go.go.build.constraint.GoVersion
import com.selradex.util.GoUtil
import com.intellij.psi.PsiFile
import com.intellij.util.text.VersionComparatorUtil

class GoBuildDirectiveTargetSdkVersionProvider : GoTargetSdkVersionProvider {
  override fun isApplicable(file: PsiFile): Boolean {
    val sdk = GoSdkService.getInstance(file.project).getSdk(GoUtil.module(file))
    if (!sdk.supportsLanguageLevelInGoBuild()) return false
    return getTargetSdkVersion(file) != null
  }

  override fun getTargetSdkVersion(file: PsiFile): String? {
    val goBuildConstraint = GoFileProperties.of(file)?.goBuildConstraint ?: return null
    val element = GoBuildTagUtil.parseGoBuildElement(file.project, goBuildConstraint) ?: return null
    val fileVersion = GoVersion(element) ?: return null
    // Strips the go prefix and raises the result to at least 1.21, so go1.18 yields 1.21 and
    // go1.22 yields 1.22.
    return VersionComparatorUtil.max(fileVersion.removePrefix("go"), "1.21")
  }
}
