/*
 * Builds the Swing panel of a tool window for setting up and starting Go escape analysis. The
 * panel stacks a category selector beside a scope selector, a collapsible text field for
 * environment settings and a run button, and centres the stack in a scroll pane. The scope panel,
 * the category panel and the launcher are created once for each panel instance. A click on the run
 * button, or a call to runEscapeAnalysis, passes the scope panel and the current field text to the
 * launcher.
 */
package com.intellij.go.performance.escapeAnalysis.toolwindow

import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.escapeAnalysis.toolwindow.settings.GoEscapeAnalysisCategoryPanel
import com.intellij.go.performance.escapeAnalysis.toolwindow.settings.GoEscapeAnalysisLauncher
import com.intellij.go.performance.escapeAnalysis.toolwindow.settings.GoEscapeAnalysisScopePanel
import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.HideableDecorator
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.JBUI.scale

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

import javax.accessibility.AccessibleContext
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.JTextField
import javax.swing.ScrollPaneConstants

/**
 * These fixed accessible names identify the panel, the environment field and the run button apart
 * from their visible labels, which come from the message bundle.
 */
private const val TOOL_WINDOW_PANEL_ACCESSIBLE_NAME = "GoEscapeAnalysisToolWindowPanel"
private const val ENV_FIELD_ACCESSIBLE_NAME = "GoEscapeAnalysisEnvField"
private const val RUN_BUTTON_ACCESSIBLE_NAME = "GoEscapeAnalysisRunButton"

internal class GoEscapeAnalysisToolWindowPanel(project: Project, parentDisposable: Disposable) : JPanel(GridBagLayout()) {

  private val scopePanel = GoEscapeAnalysisScopePanel(project, parentDisposable)
  private val categoryPanel = GoEscapeAnalysisCategoryPanel(project, parentDisposable)
  private val launcher = GoEscapeAnalysisLauncher(project)
  /**
   * The text of this field is read only when a run starts, so any edit applies to the next run.
   * Its border stacks a themed outline over 4 px vertical and 8 px horizontal padding.
   */
  private val envField = JTextField().apply {
    accessibleContext?.accessibleName = ENV_FIELD_ACCESSIBLE_NAME
    border = BorderFactory.createCompoundBorder(
      JBUI.Borders.customLine(JBColor.border()),
      JBUI.Borders.empty(4, 8),
    )
  }

  init {
    val contentPanel = buildContentPanel()

    val scrollPane = wrapInCenteredScrollPane(contentPanel)
    // With weights of 1.0 and BOTH fill, the scroll pane takes all of the panel's space.
    add(scrollPane, GridBagConstraints().apply {
      fill = GridBagConstraints.BOTH
      weightx = 1.0
      weighty = 1.0
    })
  }

  /**
   * The name is set again each time the context is asked for, so the panel always reports the
   * fixed name.
   */
  override fun getAccessibleContext(): AccessibleContext {
    return super.getAccessibleContext().apply {
      accessibleName = TOOL_WINDOW_PANEL_ACCESSIBLE_NAME
    }
  }

  /**
   * The run button calls this with no argument, so a button click always starts a run with isRerun
   * false.
   */
  internal fun runEscapeAnalysis(isRerun: Boolean = false) {
    launcher.run(scopePanel, envField.text, isRerun)
  }

  private fun buildContentPanel(): JPanel {
    val pad = scale(16)

    // All rows share one mutable constraints object, so each row inherits the fill, anchor and
    // weights of the row before it unless they are reset.
    return JPanel(GridBagLayout()).apply {
      val c = GridBagConstraints().apply {
        gridx = 0
        fill = GridBagConstraints.HORIZONTAL
        weightx = 1.0
        anchor = GridBagConstraints.NORTHWEST
      }

      c.gridy = 0
      c.insets = JBUI.insets(pad, pad, 0, pad)
      add(createTopPanel(), c)

      c.gridy = 1
      c.insets = JBUI.insets(pad, pad, 0, pad)
      add(JSeparator(), c)

      c.gridy = 2
      // The env row has no top inset because the separator above it already brings pad of space.
      c.insets = JBUI.insets(0, pad, 0, pad)
      add(createEnvPanel(), c)

      c.gridy = 3
      c.insets = JBUI.insets(pad, pad, 0, pad)
      add(JSeparator(), c)

      c.gridy = 4
      // The left inset is pad minus 5 scaled pixels, which offsets the default 5 px horizontal gap
      // that FlowLayout puts before the button. At scale 1 that is 16 − 5 = 11 px.
      c.insets = JBUI.insets(0, pad - scale(5), pad, pad)
      c.fill = GridBagConstraints.NONE
      c.anchor = GridBagConstraints.WEST
      add(createRunButton(), c)

      c.gridy = 5
      // This transparent filler row takes all extra height and keeps the rows above it at the top.
      c.weighty = 1.0
      c.fill = GridBagConstraints.BOTH
      add(JPanel().apply { isOpaque = false }, c)
    }
  }

  private fun createTopPanel(): JPanel {
    // The grid has two columns, with labels in row 0 and the selectors in row 1. A 40 px right
    // inset separates the category column from the scope column.
    return JPanel(GridBagLayout()).apply {
      val gbc = GridBagConstraints()

      gbc.gridx = 0
      gbc.gridy = 0
      gbc.anchor = GridBagConstraints.NORTHWEST
      gbc.insets = JBUI.insets(0, 0, scale(8), scale(40))
      add(JLabel(GoPerformanceBundle.message("go.escape.analysis.toolwindow.analyze.for")).apply { font = font.deriveFont(Font.BOLD) }, gbc)

      gbc.gridy = 1
      gbc.insets = JBUI.insetsRight(scale(40))
      add(categoryPanel, gbc)

      gbc.gridx = 1
      gbc.gridy = 0
      gbc.insets = JBUI.insetsBottom(scale(8))
      add(JLabel(GoPerformanceBundle.message("go.escape.analysis.toolwindow.on.scope")).apply { font = font.deriveFont(Font.BOLD) }, gbc)

      gbc.gridy = 1
      // Fill and weightx are set only at this point, so only the scope panel stretches across the
      // leftover width.
      gbc.fill = GridBagConstraints.HORIZONTAL
      gbc.weightx = 1.0
      gbc.insets = JBUI.emptyInsets()
      add(scopePanel, gbc)
    }
  }

  private fun createRunButton(): JPanel {
    val runButton = JButton(GoPerformanceBundle.message("go.escape.analysis.toolwindow.run.button")).apply {
      accessibleContext?.accessibleName = RUN_BUTTON_ACCESSIBLE_NAME
      putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, true)
    }

    runButton.addActionListener { runEscapeAnalysis() }

    return JPanel(FlowLayout(FlowLayout.LEFT)).apply {
      add(runButton)
    }
  }

  private fun createEnvPanel(): JPanel {
    val envWrapper = object : JPanel(BorderLayout()) {}.apply {
      isOpaque = false
      add(envField, BorderLayout.CENTER)
    }

    val envHint = JLabel(GoPerformanceBundle.message("go.escape.analysis.toolwindow.env.hint")).apply {
      foreground = JBUI.CurrentTheme.Label.disabledForeground()
    }

    val envContent = JPanel(GridBagLayout()).apply {
      isOpaque = false
    }

    val c = GridBagConstraints().apply {
      gridx = 0
      fill = GridBagConstraints.HORIZONTAL
      weightx = 1.0
      anchor = GridBagConstraints.WEST
    }
    c.gridy = 0
    c.insets = JBUI.insetsTop(scale(4))
    envContent.add(envWrapper, c)

    c.gridy = 1
    c.insets = JBUI.insetsTop(scale(2))
    envContent.add(envHint, c)

    val envPanel = JPanel(BorderLayout()).apply {
      isOpaque = false
    }

    // The decorator fills envPanel with a titled header that can show or hide envContent. For that
    // reason the method returns envPanel and not envContent.
    HideableDecorator(envPanel, GoPerformanceBundle.message("go.escape.analysis.toolwindow.env.title"), false).apply {
      setContentComponent(envContent)
    }

    return envPanel
  }

  /**
   * Wraps [contentPanel] in a scrollable container that keeps it
   * horizontally centred between two glues (glue | contentPanel | glue).
   */
  private fun wrapInCenteredScrollPane(contentPanel: JPanel): JBScrollPane {
    // This is the fixed content width after scaling, 496 px at scale 1.
    val minWidth = scale(496)

    // Until the first resize the panel may grow without limit
    contentPanel.maximumSize = Dimension(Int.MAX_VALUE, Int.MAX_VALUE)

    val wrapper: JComponent = Box.createHorizontalBox().apply {
      add(Box.createHorizontalGlue())
      add(Box.createVerticalBox().apply {
        add(contentPanel)
        add(Box.createVerticalGlue())
      })
      add(Box.createHorizontalGlue())
    }

    // Pin the panel's width to minWidth on every resize
    addComponentListener(object : ComponentAdapter() {
      override fun componentResized(e: ComponentEvent) {
        // After any resize the content width stays at minWidth, and the two horizontal glues split
        // the leftover space evenly. A narrower window cuts off the content because horizontal
        // scrolling is turned off.
        contentPanel.maximumSize = Dimension(minWidth, Int.MAX_VALUE)
        contentPanel.preferredSize = Dimension(minWidth, contentPanel.preferredSize.height)
        revalidate()
      }
    })

    return JBScrollPane(wrapper).apply {
      border = JBUI.Borders.empty()
      horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    }
  }
}
