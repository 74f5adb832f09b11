// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A settings state whose properties are declared through delegates that keep their values. */
abstract class BaseState {
  protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = StoredProperty(defaultValue)

  protected fun <T : Any> list(): ReadWriteProperty<BaseState, MutableList<T>> = StoredProperty(mutableListOf())

  private class StoredProperty<T>(private var value: T) : ReadWriteProperty<BaseState, T> {
    override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      this.value = value
    }
  }
}
