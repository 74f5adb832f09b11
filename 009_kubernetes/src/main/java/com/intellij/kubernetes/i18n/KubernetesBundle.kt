package com.intellij.kubernetes.i18n

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

/**
 * Messages of the Kubernetes plugin, read from messages/KubernetesBundle.properties.
 */
object KubernetesBundle {
  private const val BUNDLE = "messages.KubernetesBundle"
  /**
   * Always the root locale, so the base properties file is used whatever the JVM default is;
   * loaded on first use.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE, java.util.Locale.ROOT, KubernetesBundle::class.java.classLoader) }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String {
    val pattern = bundle.getString(key)
    // Without parameters the pattern is returned raw, so a single quote in it survives, whereas
    // MessageFormat would strip it.
    return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
  }

  @JvmStatic
  fun messagePointer(key: String, vararg params: Any?): Supplier<String> = Supplier { message(key, *params) }
}
