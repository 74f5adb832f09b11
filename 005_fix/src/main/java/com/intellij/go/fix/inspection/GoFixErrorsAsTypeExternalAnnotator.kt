/*
 * Editor annotator bound to the ERRORS_AS_TYPE fix pass.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

class GoFixErrorsAsTypeExternalAnnotator : GoFixExternalAnnotator(GoFixPass.ERRORS_AS_TYPE)
