// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("PropertiesKt")

package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.ui.layout.ComponentPredicate

/** True while the property is false. */
fun AtomicBooleanProperty.not(): ComponentPredicate {
  val property = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = !property.get()

    override fun addListener(listener: (Boolean) -> Unit) = property.afterChange { listener(!it) }
  }
}
