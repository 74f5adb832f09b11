@file:JvmName("VgoProgressScopeKt")

package com.selradex.vgo

import com.intellij.platform.diagnostic.telemetry.Scope

/** The tracing scope of the Go modules work. */
@JvmField
val VgoProgressScope: Scope = Scope("goModules")
