/*
 * Lets the user edit the values files, --set values and namespace of a helm command on a chart.
 * The fields start from the given effective parameters. The checkbox starts from the chart's saved
 * showConfigDialog flag, or true when nothing is saved. On OK the text is parsed back into
 * EffectiveHelmParameters, exposed as helmParameters and saved per chart base directory together
 * with the checkbox state.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.EffectiveHelmParameters
import com.intellij.kubernetes.helm.chart.HelmChartParameters
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.GridLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * Asks for the parameters of a helm command on a chart (values files, `--set` values, namespace)
 * and saves them for the chart; [helmParameters] holds them after OK.
 */
class HelmCommandParametersDialog(
  private val project: Project,
  private val chart: Chart,
  commandTitle: String?,
  effectiveHelmParams: EffectiveHelmParameters,
) : DialogWrapper(project) {
  private val valuesFiles = JTextField(effectiveHelmParams.valuesFiles.joinToString(", "))
  /**
   * Pairs are shown as key=value, joined by a comma and a space, which is the form doOKAction
   * parses back.
   */
  private val setValues = JTextField(effectiveHelmParams.setValues.entries.joinToString(", ") { "${it.key}=${it.value}" })
  private val namespace = JTextField(effectiveHelmParams.namespace.orEmpty())
  private val showAgain = JCheckBox(KubernetesBundle.message("HelmCommandParametersDialog.show.again"),
                                    KubernetesProjectSettings.getInstance(project).getHelmParameters(chart.baseDir)?.showConfigDialog ?: true)

  /** The parameters entered, once OK was chosen. */
  var helmParameters: EffectiveHelmParameters? = null
    private set

  init {
    title = commandTitle ?: KubernetesBundle.message("HelmCommandParametersDialog.title")
    init()
  }

  override fun createCenterPanel(): JComponent = JPanel(GridLayout(0, 2)).apply {
    add(JLabel(KubernetesBundle.message("HelmCommandParametersDialog.values.files")))
    add(valuesFiles)
    add(JLabel(KubernetesBundle.message("HelmCommandParametersDialog.set.values")))
    add(setValues)
    add(JLabel(KubernetesBundle.message("HelmCommandParametersDialog.namespace")))
    add(namespace)
    add(showAgain)
  }

  override fun doOKAction() {
    // Values files are split on commas and trimmed, and blanks are dropped. A comma-split piece
    // without '=' is appended to the previous entry, so a value may contain commas: 'a=1,2, b=3'
    // gives a=1,2 and b=3. An entry still without '=' is dropped, so empty text gives an empty
    // map, and a repeated key keeps its last value through toMap.
    val parameters = EffectiveHelmParameters(
      valuesFiles = valuesFiles.text.split(',').map { it.trim() }.filter { it.isNotEmpty() },
      setValues = setValues.text.split(',').fold(mutableListOf<String>()) { acc, part ->
        if ('=' in part || acc.isEmpty()) acc.add(part) else acc[acc.size - 1] += ",$part"
        acc
      }.mapNotNull { entry ->
        entry.trim().takeIf { '=' in it }?.let { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
      }.toMap(),
      namespace = namespace.text.trim().ifEmpty { null },
    )
    // Set before saving and closing, so a caller that reads helmParameters after showAndGet sees
    // the result; it stays null on cancel.
    helmParameters = parameters
    KubernetesProjectSettings.getInstance(project).setHelmParameters(chart.baseDir, HelmChartParameters(parameters, showAgain.isSelected))
    super.doOKAction()
  }
}
