/*
 * Collects iota-based constants that switch case clauses name, and lists the remaining constants
 * of candidate declarations that pass the blank, exclusion, visibility and type filters. The first
 * function returns a map keyed by declaration that fits the exclusion parameter of the second, so
 * together they can yield the constants that no case mentions.
 */
package com.selradex.util.iotaConsts

import com.selradex.psi.GoConstDeclaration
import com.selradex.psi.GoConstDefinition
import com.selradex.psi.GoExprCaseClause
import com.selradex.psi.GoReferenceExpression
import com.selradex.psi.GoType
import com.selradex.psi.impl.GoIotaUtil
import com.selradex.psi.impl.GoTypeUtil
import com.selradex.util.GoUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parentOfType

fun findIotaEnumConstsInCaseClauses(exprCaseClauses: List<GoExprCaseClause>): Map<GoConstDeclaration, Set<GoConstDefinition>> {
  val declContainsIota = mutableMapOf<GoConstDeclaration, Boolean>()
  val constantsPerDecl = mutableMapOf<GoConstDeclaration, MutableSet<GoConstDefinition>>()
  for (exprCaseClause in exprCaseClauses) {
    for (expr in exprCaseClause.expressionList) {
      // A case expression counts only if, once parentheses are removed, it is a reference that
      // resolves to a constant definition; literals and other expressions are skipped.
      val resolved = (expr.unwrapParentheses() as? GoReferenceExpression)?.resolve() as? GoConstDefinition ?: continue
      val constDecl = resolved.parentOfType<GoConstDeclaration>() ?: continue
      // The iota check is cached per declaration, so each declaration is scanned once no matter
      // how many cases point into it. Declarations without iota never enter the result.
      if (declContainsIota.getOrPut(constDecl) { GoIotaUtil.containsIota(constDecl) }) {
        constantsPerDecl.getOrPut(constDecl) { mutableSetOf() }.add(resolved)
      }
    }
  }
  // Duplicate constants collapse in the sets, and an empty clause list gives an empty map.
  return constantsPerDecl
}

fun findIotaEnumConstsInDeclarations(file: PsiFile,
                                     enumType: GoType?,
                                     candidateConstDeclarations: List<GoConstDeclaration>,
                                     excludedConstDefinitionsByDecl: Map<GoConstDeclaration, Set<GoConstDefinition>>
): Map<GoConstDeclaration, List<GoConstDefinition>> {
  // Keeps only declarations that still have usable constants: not blank, not excluded, accessible and of the enum type
  return candidateConstDeclarations
    .associateWith { decl ->
      val excludedConstDefinitions = excludedConstDefinitionsByDecl[decl]
      // This is computed once per declaration; when it is false, only public constants pass below.
      val isDeclDirectlyAccessible = GoUtil.isDirectlyAccessible(decl.containingFile, file)
      buildList {
        decl.constSpecList.forEach { constSpec ->
          constSpec.constDefinitionList.filterTo(this) filter@{ constDefinition ->
            if (constDefinition.identifier.textMatches("_")) return@filter false
            if (excludedConstDefinitions?.contains(constDefinition) ?: false) return@filter false
            if (!isDeclDirectlyAccessible && !constDefinition.isPublic) return@filter false
            if (enumType != null) {
              val constDefinitionType = constDefinition.getGoType(null)
              // With a null enumType this type check is skipped and the other filters still apply.
              if (!GoTypeUtil.equalTypes(constDefinitionType, enumType, null, true)) return@filter false
            }
            true
          }
        }
      }
    }
    .filterValues { it.isNotEmpty() }
}
