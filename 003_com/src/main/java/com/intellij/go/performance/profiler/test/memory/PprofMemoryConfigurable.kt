/*
 * Settings page for the memory profiler's rate, built like the block one. A single text field is
 * bound to a PprofMemoryState: reset fills it, isModified compares it with the state, and apply
 * checks it and stores it.
 */
package com.intellij.go.performance.profiler.test.memory

import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.profiler.test.PprofUtil
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.profiler.DefaultProfilerExecutorGroup
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel

import javax.swing.JComponent

class PprofMemoryConfigurable(private val myState: PprofMemoryState) : UnnamedConfigurable {
  /** The settings page of the registered profiler's state, which the next run with its executor uses. */
  constructor() : this(DefaultProfilerExecutorGroup.getInstance().getRegisteredSettings("GoMemoryProfiler").state as PprofMemoryState)

  /**
   * Assigned inside the panel builder during construction, before createComponent or reset can
   * read it.
   */
  private lateinit var myProfileRateField: JBTextField
  private val myPanel = panel {
    row(GoPerformanceBundle.message("go.profiler.profile.rate.label.text")) {
      myProfileRateField = textField()
        .align(AlignX.FILL)
        .comment(GoPerformanceBundle.message("go.profiler.profile.rate.memory.comment.text"), -1)
        .component
    }
  }

  override fun createComponent(): JComponent {
    return myPanel
  }

  override fun isModified(): Boolean {
    // Because of nullize, an empty field and a null stored rate count as equal.
    return StringUtil.nullize(myProfileRateField.text) != StringUtil.nullize(myState.profileRate)
  }

  @Throws(ConfigurationException::class)
  override fun apply() {
    val enteredRate = myProfileRateField.text
    // Throwing here skips the assignment, so invalid text never reaches the state. Empty text is
    // accepted.
    if (!PprofUtil.isPositiveIntOrEmpty(enteredRate)) {
      throw ConfigurationException(GoPerformanceBundle.message("go.profiler.profile.illegal.rate.validation.message", enteredRate))
    }
    myState.profileRate = enteredRate
  }

  override fun reset() {
    myProfileRateField.text = myState.profileRate
  }
}
