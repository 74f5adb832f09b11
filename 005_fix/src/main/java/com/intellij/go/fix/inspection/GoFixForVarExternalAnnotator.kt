package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

/**
 * Editor annotator bound to the FOR_VAR fix pass.
 */
class GoFixForVarExternalAnnotator : GoFixExternalAnnotator(GoFixPass.FOR_VAR)
