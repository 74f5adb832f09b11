package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

/**
 * Inspection for the [GoFixPass.TESTING_CONTEXT] Go fix pass.
 */
class GoFixTestingContextInspection : GoFixInspection(GoFixPass.TESTING_CONTEXT)
