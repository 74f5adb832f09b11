package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

/**
 * GoFixInspection fixed to the HOST_PORT pass, adding no behaviour.
 */
class GoFixHostPortInspection : GoFixInspection(GoFixPass.HOST_PORT)
