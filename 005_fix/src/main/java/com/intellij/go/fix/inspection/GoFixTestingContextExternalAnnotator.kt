/*
 * An external annotator fixed to the TESTING_CONTEXT Go fix pass.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

class GoFixTestingContextExternalAnnotator : GoFixExternalAnnotator(GoFixPass.TESTING_CONTEXT)
