/*
 * Binds the shared Go fix external annotator to the ATOMIC_TYPES pass.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.execution.GoFixPass

internal class GoFixAtomicTypesExternalAnnotator : GoFixExternalAnnotator(GoFixPass.ATOMIC_TYPES)
