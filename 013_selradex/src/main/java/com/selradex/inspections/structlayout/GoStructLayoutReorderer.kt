package com.selradex.inspections.structlayout

import com.selradex.GoTypes
import com.selradex.documentation.GoDocumentationProvider
import com.selradex.psi.GoFieldDeclaration
import com.selradex.psi.GoStructType
import com.selradex.psi.impl.GoElementFactory
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil

/**
 * Reorders field declarations in a Go struct type to match the optimal layout.
 */
object GoStructLayoutReorderer {

  /**
   * Reorders the field declarations in [structType] according to the [analysisResult].
   * Returns true if the reorder was performed successfully.
   */
  fun reorder(
    project: Project,
    structType: GoStructType,
    analysisResult: GoStructLayoutAnalyzer.AnalysisResult
  ): Boolean {
    val optimalOrder = analysisResult.optimalOrder ?: return false
    val fieldDeclarations = structType.fieldDeclarationList
    if (fieldDeclarations.isEmpty()) return false

    // Optimal order is over flattened fields (one per name), but declarations like "a, b int" move
    // as one unit; null means the flat order can't be kept without splitting a declaration.
    val declOrder = mapFlattenedToDeclarationOrder(fieldDeclarations, optimalOrder)
      ?: return false

    // No reorder needed if order is the same
    if (declOrder == fieldDeclarations.indices.toList()) return false

    // Without both braces the struct text can't be split into prefix and body, so no reorder is
    // attempted.
    val lbrace = structType.node.findChildByType(GoTypes.LBRACE) ?: return false
    val rbrace = structType.node.findChildByType(GoTypes.RBRACE) ?: return false

    val structBase = structType.textRange.startOffset
    val fullText = structType.text
    val prefixEnd = lbrace.textRange.endOffset - structBase
    val rbraceStart = rbrace.textRange.startOffset - structBase

    // Preserve the text between the last field (with its trailing comments) and the
    // closing brace; it isn't part of any field declaration and would otherwise be
    // dropped by the reorder.
    val lastField = fieldDeclarations.last()
    val afterCommentsLast = GoDocumentationProvider.getAfterComments(lastField)
    // Offsets are relative to the struct start so they index into fullText; the end includes
    // trailing comments of the last field so they aren't duplicated in orphanAfter.
    val lastEnd = (afterCommentsLast.lastOrNull() ?: lastField).textRange.endOffset - structBase

    val prefix = fullText.substring(0, prefixEnd)
    val orphanAfter = fullText.substring(lastEnd, rbraceStart)

    val newStructText = buildString {
      append(prefix)
      for (originalIndex in declOrder) {
        val field = fieldDeclarations[originalIndex]
        val upper = GoDocumentationProvider.getUpperComments(field)
        val after = GoDocumentationProvider.getAfterComments(field)

        // Fields are re-emitted with tab indentation and single-space trailing comments, so
        // original spacing inside the braces is not preserved.
        append("\n")
        upper.forEach { append("\t").append(it.text).append("\n") }
        append("\t").append(field.text)
        if (after.isNotEmpty()) {
          append(" ").append(after.joinToString(" ") { it.text })
        }
      }
      append(orphanAfter)
      append("}")
    }

    val dummyFile = GoElementFactory.createFileFromText(project,
      "package p\nvar _ = $newStructText{}")
    val newStructType = PsiTreeUtil.findChildOfType(dummyFile, GoStructType::class.java)
      ?: return false
    structType.replace(newStructType)
    return true
  }

  /**
   * Maps optimal order (flattened indices) to declaration order indices.
   */
  private fun mapFlattenedToDeclarationOrder(
    declarations: List<GoFieldDeclaration>,
    flatOrder: List<Int>
  ): List<Int>? {
    val flattened = flattenStructFields(declarations)
    val flatToDecl = flattened.map { it.declarationIndex }
    return collapseFlatOrderToDeclarations(flatToDecl, flatOrder)
  }
}
