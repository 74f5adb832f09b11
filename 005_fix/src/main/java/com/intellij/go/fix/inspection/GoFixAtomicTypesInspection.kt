/*
 * Binds the shared Go fix inspection to the ATOMIC_TYPES pass.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

internal class GoFixAtomicTypesInspection : GoFixInspection(GoFixPass.ATOMIC_TYPES)
