package com.intellij.lang.javascript

import java.text.MessageFormat
import java.util.ResourceBundle

/** Messages of the JavaScript and TypeScript services (messages/JavaScriptBundle.properties). */
object JavaScriptBundle {
  private const val BUNDLE = "messages.JavaScriptBundle"
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE, java.util.Locale.ROOT, JavaScriptBundle::class.java.classLoader) }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)

  /** The message, looked up when it is shown. */
  @JvmStatic
  fun messagePointer(key: String, vararg params: Any?): java.util.function.Supplier<String> = java.util.function.Supplier { message(key, *params) }
}
