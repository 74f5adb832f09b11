// Stand-in for the Go plug-in's data flow framework: only the members this project calls.
package com.selradex.dataflow

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.selradex.psi.GoAssignmentStatement
import com.selradex.psi.GoFunctionLit
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoReferenceExpression

object GoDataFlowUtil {
  /** The variables declared outside [function] that it assigns: their values change whenever it runs. */
  fun findUnpredictableVars(function: GoFunctionLit): Collection<GoNamedElement> {
    val result = LinkedHashSet<GoNamedElement>()
    for (assignment in PsiTreeUtil.findChildrenOfType(function, GoAssignmentStatement::class.java)) {
      for (child in assignment.children) {
        if (child.text.trim().let { it == "=" || it.endsWith("=") && it.length <= 3 }) break
        val target = (child as? GoReferenceExpression)?.resolve() as? GoNamedElement ?: continue
        if (!PsiTreeUtil.isAncestor(function, target as PsiElement, true)) result += target
      }
    }
    return result
  }
}
