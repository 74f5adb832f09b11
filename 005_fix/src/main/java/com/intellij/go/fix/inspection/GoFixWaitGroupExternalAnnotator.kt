/*
 * An external annotator fixed to the WAIT_GROUP Go fix pass.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

class GoFixWaitGroupExternalAnnotator : GoFixExternalAnnotator(GoFixPass.WAIT_GROUP)
