/*
 * Binds the shared Go fix inspection to the BUILD_TAG pass.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

internal class GoFixBuildTagInspection : GoFixInspection(GoFixPass.BUILD_TAG)
