package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

/**
 * Inspection for the [GoFixPass.WAIT_GROUP] Go fix pass.
 */
class GoFixWaitGroupInspection : GoFixInspection(GoFixPass.WAIT_GROUP)
