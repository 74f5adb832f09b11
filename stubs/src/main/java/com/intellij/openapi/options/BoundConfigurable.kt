// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

/** A settings page whose form is a UI DSL panel; modified, apply and reset go through the panel's bindings. */
abstract class BoundConfigurable(private val displayName: String) : Configurable {
  private var panel: DialogPanel? = null

  /** Lives while the page's form exists. */
  protected var disposable: Disposable? = null
    private set

  abstract fun createPanel(): DialogPanel

  override fun getDisplayName(): String = displayName

  override fun createComponent(): JComponent {
    panel?.let { return it }
    disposable = Disposer.newDisposable()
    return createPanel().also { it.reset(); panel = it }
  }

  override fun isModified(): Boolean = panel?.isModified() ?: false

  override fun apply() {
    panel?.apply()
  }

  override fun reset() {
    panel?.reset()
  }

  override fun disposeUIResources() {
    disposable?.let { Disposer.dispose(it) }
    disposable = null
    panel = null
  }
}
