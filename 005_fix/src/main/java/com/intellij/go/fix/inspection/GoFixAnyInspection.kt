/*
 * Binds the shared Go fix inspection to the ANY pass.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

internal class GoFixAnyInspection : GoFixInspection(GoFixPass.ANY)
