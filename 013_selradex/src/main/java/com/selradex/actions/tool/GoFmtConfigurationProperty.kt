/*
 * Exposes GoVcsConfiguration's GO_FMT flag as a bound, mutable property reference that reads and
 * writes the boolean directly on the receiver.
 */
package com.selradex.actions.tool

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound reference to the GO_FMT flag of a GoVcsConfiguration
internal class GoFmtConfigurationProperty(receiver: Any?) :
  MutablePropertyReference0Impl(receiver, GoVcsConfiguration::class.java, "GO_FMT", "getGO_FMT()Z", 0) {
  override fun get(): Any? = (boundReceiver as GoVcsConfiguration).GO_FMT
  override fun set(value: Any?) {
    (boundReceiver as GoVcsConfiguration).GO_FMT = value as Boolean
  }
}
