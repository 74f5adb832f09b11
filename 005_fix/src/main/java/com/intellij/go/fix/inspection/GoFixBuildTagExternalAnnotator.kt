/*
 * Binds the shared Go fix external annotator to the BUILD_TAG pass.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

internal class GoFixBuildTagExternalAnnotator : GoFixExternalAnnotator(GoFixPass.BUILD_TAG)
