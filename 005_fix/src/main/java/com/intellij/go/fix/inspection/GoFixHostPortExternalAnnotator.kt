package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

/**
 * Editor annotator bound to the HOST_PORT fix pass.
 */
class GoFixHostPortExternalAnnotator : GoFixExternalAnnotator(GoFixPass.HOST_PORT)
