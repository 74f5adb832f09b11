// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableProperty
import javax.swing.JLabel

/** The label shows [property]'s value and follows its changes. */
fun <T : JLabel> Cell<T>.bindText(property: ObservableProperty<String>): Cell<T> = apply {
  component.text = property.get()
  property.afterChange { component.text = it }
}
