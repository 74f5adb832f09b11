/*
 * Exposes the `go fix` localized messages through a DynamicBundle over the resource bundle named
 * by BUNDLE, filling each keyed message with the given parameters.
 */
package com.intellij.go.fix

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
internal const val BUNDLE = "messages.GoFixBundle"

/**
 * The `go fix` messages of [BUNDLE].
 */
object GoFixBundle {
  private val bundle = DynamicBundle(GoFixBundle::class.java, BUNDLE)

  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    bundle.getMessage(key, *params)
}
