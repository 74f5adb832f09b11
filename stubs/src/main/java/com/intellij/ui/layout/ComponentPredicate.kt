// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.layout

/** A condition a component's state follows, e.g. its visibility. */
abstract class ComponentPredicate {
  abstract operator fun invoke(): Boolean

  abstract fun addListener(listener: (Boolean) -> Unit)
}
