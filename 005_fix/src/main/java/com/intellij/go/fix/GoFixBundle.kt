package com.intellij.go.fix

import org.jetbrains.annotations.NonNls

/**
 * Resource bundle base name from which the `go fix` user-visible messages are loaded.
 */
@NonNls
internal const val BUNDLE = "messages.GoFixBundle"
