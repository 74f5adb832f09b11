/*
 * Works out which part of a document to highlight for an escape-analysis allocation that starts at
 * a given offset. It tries three ways in turn: the allocation's own end line and column, then the
 * Go PSI element found at that offset, then a single character. Out-of-range or empty results move
 * on to the next way.
 */
package com.intellij.go.performance.escapeAnalysis.editor.highlighting

import com.selradex.psi.GoArgumentList
import com.selradex.psi.GoBuiltinCallExpr
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoExpression
import com.selradex.psi.GoFile
import com.selradex.psi.GoFunctionLit
import com.selradex.psi.GoVarDefinition
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import kotlin.math.min

@Service(Service.Level.APP)
class GoEscapeAnalysisRangeCalculator {

    fun computeHighlightRange(
        allocation: GoEscapeAnalysisState.Allocation,
        document: Document,
        file: GoFile,
        startOffset: Int,
    ): TextRange? {
        // An offset at or past the end has no character to mark, so no range is returned.
        if (startOffset >= document.textLength) return null

        val endLine = allocation.endLine
        val endColumn = allocation.endColumn
        if (endLine != null && endColumn != null &&
            endLine in 1..document.lineCount
        ) {
            val lineStart = document.getLineStartOffset(endLine - 1)
            val columnOffset = (endColumn - 1).coerceAtLeast(0)
            val endOffset = lineStart + columnOffset
            // An end at or before the start would make an empty or inverted range, so the code
            // falls through to the PSI lookup.
            if (endOffset > startOffset && endOffset <= document.textLength) {
                return TextRange(startOffset, endOffset)
            }
        }

        val element = file.findElementAt(startOffset)
        if (element != null) {
            findMeaningfulElement(element).textRange?.let { return it }
        }

        // This range is clamped so it never runs past the document end.
        return TextRange(startOffset, min(startOffset + 1, document.textLength))
    }

    // Widens a leaf to the outermost expression or variable definition starting at the same offset
    private fun findMeaningfulElement(element: PsiElement): PsiElement {
        if (element is PsiWhiteSpace) {
            val nextSibling = element.nextSibling
            if (nextSibling != null && nextSibling !is PsiWhiteSpace) {
                val siblingStart = nextSibling.firstChild ?: nextSibling
                return findMeaningfulElement(siblingStart)
            }
            return element
        }

        val parent = element.parent
        if (parent is GoFunctionLit && element.text == "func") {
            return element
        }
        if (parent is GoArgumentList && element == parent.lparen) {
            val callExpr = parent.parent
            return if (callExpr is GoCallExpr || callExpr is GoBuiltinCallExpr) callExpr else parent
        }

        val startOffset = element.textRange.startOffset
        // Walks up through ancestors that start at the same offset and keeps the outermost
        // expression or variable definition among them.
        return generateSequence(parent) { it.parent }
            .takeWhile { it !is GoFile && it.textRange.startOffset == startOffset }
            .lastOrNull { it is GoExpression || it is GoVarDefinition }
            ?: element
    }
}
