package com.intellij.go.performance.escapeAnalysis.action

import com.intellij.openapi.diagnostic.Logger

/**
 * Extension of the output file, without the leading dot.
 */
private val OUTPUT_FILE_EXTENSION = "json"

// Matches compiler diagnostics of the form "file.go:line:column: message"
private val PLAINTEXT_LINE_PATTERN = Regex("""^(\S+\.go):(\d+):(\d+):\s+(.+?)\s*$""")

private val LOG = Logger.getInstance(GoEscapeAnalysisOutputParser::class.java)
