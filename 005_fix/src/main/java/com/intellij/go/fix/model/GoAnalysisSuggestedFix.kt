package com.intellij.go.fix.model

/**
 * A suggested fix for a diagnostic, consisting of text edits the user may apply to their source code.
 **/
internal class GoAnalysisSuggestedFix {
  // A description for this suggested fix to be shown to a user deciding whether to accept it.
  var message: String = ""

  // Text edits to apply.
  var edits: List<GoAnalysisTextEdit> = listOf()
}
