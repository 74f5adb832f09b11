package com.intellij.go.fix.model

import com.google.gson.annotations.SerializedName
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

/**
 * One finding of a `go fix` analysis pass as read by Gson; position and end keep the JSON keys
 * "posn" and "end".
 */
class GoAnalysisDiagnostic {
    var category: String? = null

    @SerializedName("posn")
    internal var position: GoPosition? = null

    internal var end: GoPosition? = null

    var message: String = ""

    @SerializedName("suggested_fixes")
    internal var suggestedFixes: List<GoAnalysisSuggestedFix> = emptyList()

    internal var related: List<GoAnalysisRelatedInformation> = emptyList()

    /**
     * Returns null when there is no start position, it names another file, or it cannot be mapped
     * to an offset in the document.
     */
    internal fun diagnosticRange(file: PsiFile, document: Document): TextRange? {
        val start = position ?: return null
        if (!file.matchesFile(start.fileName)) return null

        val startOffset = start.toOffset(document) ?: return null
        // Fall back to a one-character range when the end is missing, in another file or not after the start
        val endOffset = end
            ?.takeIf { file.matchesFile(it.fileName) }
            ?.toOffset(document)
            ?.takeIf { it > startOffset }
            ?: (startOffset + 1).coerceAtMost(document.textLength)

        return TextRange.create(startOffset, endOffset)
    }
}

// Compares only the last path segment of the reported file name with the PSI file name
internal fun PsiFile.matchesFile(reportedFileName: String): Boolean {
    val fileName = name
    // Whichever separator appears last wins, so both '/' and '\\' paths work; with no separator
    // the whole string is compared.
    val reportedFileNameStart = maxOf(reportedFileName.lastIndexOf('/'), reportedFileName.lastIndexOf('\\')) + 1
    // Lengths are checked first so the loop below never reads past the reported name.
    if (reportedFileName.length - reportedFileNameStart != fileName.length) return false

    for (i in fileName.indices) {
        if (reportedFileName[reportedFileNameStart + i] != fileName[i]) return false
    }
    return true
}
