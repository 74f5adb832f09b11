/*
 * An external annotator fixed to the UNSAFE_FUNCS Go fix pass.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

class GoFixUnsafeFuncsExternalAnnotator : GoFixExternalAnnotator(GoFixPass.UNSAFE_FUNCS)
