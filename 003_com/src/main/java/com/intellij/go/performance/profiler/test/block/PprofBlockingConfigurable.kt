/*
 * Settings page for the block profiler's rate, made of one text field bound to a
 * PprofBlockingState. reset copies the stored rate into the field, isModified compares the two,
 * and apply checks the text before writing it back.
 */
package com.intellij.go.performance.profiler.test.block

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

class PprofBlockingConfigurable(private val myState: PprofBlockingState) : UnnamedConfigurable {
  /** The settings page of the registered profiler's state, which the next run with its executor uses. */
  constructor() : this(DefaultProfilerExecutorGroup.getInstance().getRegisteredSettings("GoBlockProfiler").state as PprofBlockingState)

  /**
   * Assigned while myPanel is built during construction, so it is set before any override runs.
   */
  private lateinit var myProfileRateField: JBTextField
  private val myPanel = panel {
    row(GoPerformanceBundle.message("go.profiler.profile.rate.label.text")) {
      myProfileRateField = textField()
        .align(AlignX.FILL)
        .comment(GoPerformanceBundle.message("go.profiler.profile.rate.cpu.comment.text"), -1)
        .component
    }
  }

  override fun createComponent(): JComponent {
    return myPanel
  }

  override fun isModified(): Boolean {
    // nullize treats null and empty text as equal, so an empty field over a null stored rate does
    // not count as a change.
    return StringUtil.nullize(myProfileRateField.text) != StringUtil.nullize(myState.profileRate)
  }

  override fun reset() {
    myProfileRateField.text = myState.profileRate
  }

  @Throws(ConfigurationException::class)
  override fun apply() {
    val enteredRate = myProfileRateField.text
    // A failing check throws before the assignment, which leaves the stored rate unchanged. Empty
    // input passes and is stored as an empty string.
    if (!PprofUtil.isPositiveIntOrEmpty(enteredRate)) {
      throw ConfigurationException(GoPerformanceBundle.message("go.profiler.profile.illegal.rate.validation.message", enteredRate))
    }
    myState.profileRate = enteredRate
  }
}
