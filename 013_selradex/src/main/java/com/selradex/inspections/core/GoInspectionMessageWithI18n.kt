package com.selradex.inspections.core

import com.selradex.i18n.GoBundle

/**
 * An inspection or annotation message: a [GoBundle] key with its parameters, shown as the localized text.
 */
class GoInspectionMessageWithI18n private constructor(val key: String, private val params: Array<out Any?>) {
  val text: String
    get() = GoBundle.message(key, *params)

  override fun toString(): String = text

  companion object {
    @JvmStatic
    fun message(key: String, vararg params: Any?): GoInspectionMessageWithI18n = GoInspectionMessageWithI18n(key, params)
  }
}
