/*
 * Looks up the plug-in's messages by key in a resource bundle loaded once, on first use, and fills
 * in parameters with MessageFormat.
 */
package com.selradex.i18n

import java.text.MessageFormat
import java.util.Locale
import java.util.ResourceBundle

/**
 * The messages of the Go plug-in (messages/GoBundle.properties).
 */
object GoBundle {
  const val BUNDLE = "messages.GoBundle"

  /**
   * Uses the default locale and this class's class loader.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE, Locale.getDefault(), GoBundle::class.java.classLoader) }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String {
    val pattern = bundle.getString(key)
    // Without parameters the pattern is returned untouched, so a doubled quote such as it''s stays
    // doubled.
    return if (params.isEmpty()) pattern else MessageFormat(pattern).format(params)
  }

  @JvmStatic
  fun messagePointer(key: String, vararg params: Any?): () -> String = { message(key, *params) }
}
