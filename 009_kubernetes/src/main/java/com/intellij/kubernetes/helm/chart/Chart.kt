package com.intellij.kubernetes.helm.chart

import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.openapi.project.ProjectLocator
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

/**
 * A Helm chart: a folder holding Chart.yaml; its templates lie in its templates folder.
 */
class Chart(val baseDir: VirtualFile) {
  val chartFile: VirtualFile? get() = baseDir.findChild(CHART_YAML)

  /** Chart.yaml as read now. */
  val model: ChartModel get() = ChartModel.read(chartFile)

  /** The values files of the chart folder (values.yaml and values-*.yaml beside Chart.yaml). */
  val availableValuesFiles: List<VirtualFile>
    get() = baseDir.children.filter { !it.isDirectory && isValuesYamlName(it.name) }

  /** The dependencies file of a v1 chart. */
  val requirementsFile: VirtualFile? get() = baseDir.findChild("requirements.yaml")

  /** A chart fetched into the charts folder of another chart (a dependency), not one of the project's own. */
  val isDownloaded: Boolean get() = baseDir.parent?.let { it.name == "charts" && it.parent?.findChild(CHART_YAML) != null } == true

  /** The parameters helm gets for this chart: the ones saved for it in its project, else its values file. */
  val effectiveHelmParameters: EffectiveHelmParameters
    get() = ProjectLocator.getInstance().guessProjectForFile(baseDir)
              ?.let { KubernetesProjectSettings.getInstance(it).getHelmParameters(baseDir)?.parameters }
            ?: EffectiveHelmParameters(valuesFiles = listOfNotNull(baseDir.findChild("values.yaml")?.path))

  override fun equals(other: Any?): Boolean = other is Chart && other.baseDir == baseDir

  override fun hashCode(): Int = baseDir.hashCode()

  companion object {
    const val CHART_YAML: String = "Chart.yaml"
    private const val TEMPLATES_DIR = "templates"

    /** The chart whose templates folder holds the element's file, or null. */
    fun getChartByTemplateElement(element: PsiElement?): Chart? {
      val file = element?.containingFile?.originalFile?.virtualFile ?: return null
      return findChartByTemplateFile(file)
    }

    fun findChartByTemplateFile(file: VirtualFile): Chart? {
      var dir = file.parent
      while (dir != null) {
        if (dir.name == TEMPLATES_DIR && dir.parent?.findChild(CHART_YAML) != null) return Chart(dir.parent)
        dir = dir.parent
      }
      return null
    }

    fun isChartYamlName(name: CharSequence): Boolean = name.toString() == CHART_YAML

    fun isRequirementsYamlName(name: CharSequence): Boolean = name.toString() == "requirements.yaml"

    fun isValuesYamlName(name: CharSequence): Boolean =
      name.toString().let { it == "values.yaml" || it.startsWith("values") && (it.endsWith(".yaml") || it.endsWith(".yml")) }

    /** Whether helm renders a template of this name on its own: not a partial ("_helpers.tpl") and not a plain text file. */
    fun isRenderableTemplateFile(name: String): Boolean =
      !name.startsWith("_") && (name.endsWith(".yaml") || name.endsWith(".yml") || name.endsWith(".json"))

    fun isChartsTemplateFile(file: VirtualFile?): Boolean = file != null && findChartByTemplateFile(file) != null
  }
}
