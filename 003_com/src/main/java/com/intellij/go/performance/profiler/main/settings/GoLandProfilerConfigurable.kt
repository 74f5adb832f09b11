/*
 * Edits the three sampling rates stored in GoLandProfilerSettings through three text fields. The
 * fields exist only after the lazy panel is built, so every entry point touches the panel first.
 * reset copies the stored values into the fields. apply parses all three fields, stores them and
 * then resets, so the fields show the values actually saved.
 */
package com.intellij.go.performance.profiler.main.settings

import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.profiler.test.PprofUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/**
 * Settings page of the profiler's sampling rates ([GoLandProfilerSettings]); each rate must be a
 * positive integer, an empty field restores its default.
 */
class GoLandProfilerConfigurable : Configurable {
  /**
   * Assigned only inside the panel builder. Reading the field before the panel is built throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var memRateField: JBTextField
  private lateinit var blockRateField: JBTextField
  private lateinit var mutexFractionField: JBTextField

  /**
   * Resolved on each access rather than cached, so the page always edits the current application
   * service.
   */
  private val settings get() = service<GoLandProfilerSettings>()

  private val myPanel by lazy {
    panel {
      row(GoPerformanceBundle.message("go.profiler.settings.mem.rate")) {
        memRateField = textField().align(AlignX.FILL).component
      }
      row(GoPerformanceBundle.message("go.profiler.settings.block.rate")) {
        blockRateField = textField().align(AlignX.FILL).component
      }
      row(GoPerformanceBundle.message("go.profiler.settings.mutex.fraction")) {
        mutexFractionField = textField().align(AlignX.FILL).component
      }
    }
  }

  override fun getDisplayName(): String = GoPerformanceBundle.message("go.profiler.settings.display.name")

  override fun createComponent(): JComponent = myPanel.also { reset() }

  override fun isModified(): Boolean {
    // Evaluated only to force the lazy panel to build, so that the lateinit fields are set before
    // they are read. The same line in apply and reset has the same purpose.
    myPanel
    // Compares raw text with the stored number's text. For example, " 10" against a stored 10
    // counts as modified, and so does an empty field, even though applying it would store the
    // default.
    return memRateField.text != settings.memProfileRate.toString() ||
           blockRateField.text != settings.blockProfileRate.toString() ||
           mutexFractionField.text != settings.mutexProfileFraction.toString()
  }

  @Throws(ConfigurationException::class)
  override fun apply() {
    myPanel
    // All three fields are parsed before any setting is written. A bad value in any field throws
    // before anything changes.
    val mem = parse(memRateField.text, GoLandProfilerSettings.DEFAULT_MEM_PROFILE_RATE)
    val block = parse(blockRateField.text, GoLandProfilerSettings.DEFAULT_BLOCK_PROFILE_RATE)
    val mutex = parse(mutexFractionField.text, GoLandProfilerSettings.DEFAULT_MUTEX_PROFILE_FRACTION)
    settings.memProfileRate = mem
    settings.blockProfileRate = block
    settings.mutexProfileFraction = mutex
    // Rewrites the fields from the stored values. For example, an emptied memory field then shows
    // 524288 again.
    reset()
  }

  override fun reset() {
    myPanel
    memRateField.text = settings.memProfileRate.toString()
    blockRateField.text = settings.blockProfileRate.toString()
    mutexFractionField.text = settings.mutexProfileFraction.toString()
  }

  /**
   * Trims before checking. For example, " 20 " gives 20 and "" gives the default, while "0", "-3"
   * and "abc" throw a ConfigurationException that quotes the untrimmed text.
   */
  private fun parse(text: String, default: Int): Int {
    val trimmed = text.trim()
    if (!PprofUtil.isPositiveIntOrEmpty(trimmed)) {
      throw ConfigurationException(GoPerformanceBundle.message("go.profiler.profile.illegal.rate.validation.message", text))
    }
    return if (trimmed.isEmpty()) default else trimmed.toInt()
  }
}
