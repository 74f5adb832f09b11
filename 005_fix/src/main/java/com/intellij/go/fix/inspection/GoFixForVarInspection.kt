package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

/**
 * GoFixInspection fixed to the FOR_VAR pass, adding no behaviour.
 */
class GoFixForVarInspection : GoFixInspection(GoFixPass.FOR_VAR)
