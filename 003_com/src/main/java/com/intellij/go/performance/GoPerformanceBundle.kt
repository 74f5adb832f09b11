/*
 * Looks up localized messages of the Go performance tools by key, filling in parameters.
 */
package com.intellij.go.performance

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.GoPerformanceBundle"

/**
 * Message lookup for the Go performance tools' resource bundle.
 */
object GoPerformanceBundle {
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    bundle.getMessage(key, *params)

  private val bundle = DynamicBundle(GoPerformanceBundle::class.java, BUNDLE)
}
