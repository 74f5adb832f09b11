package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

/**
 * Inspection for the [GoFixPass.UNSAFE_FUNCS] Go fix pass.
 */
class GoFixUnsafeFuncsInspection : GoFixInspection(GoFixPass.UNSAFE_FUNCS)
