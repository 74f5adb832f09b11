/*
 * Binds the shared Go fix external annotator to the ANY pass.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

internal class GoFixAnyExternalAnnotator : GoFixExternalAnnotator(GoFixPass.ANY)
