package com.intellij.kubernetes.helm.chart

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.yaml.snakeyaml.Yaml

/** Chart.yaml as read: its apiVersion, name, version and dependencies' names. */
data class ChartModel(val apiVersion: String?, val name: String?, val version: String?, val dependencies: List<String>) {
  companion object {
    fun read(chartFile: VirtualFile?): ChartModel {
      val map = chartFile?.let { runCatching { Yaml().load<Any?>(String(it.contentsToByteArray(), Charsets.UTF_8)) }.getOrNull() } as? Map<*, *>
      val dependencies = (map?.get("dependencies") as? List<*>).orEmpty().mapNotNull { (it as? Map<*, *>)?.get("name") as? String }
      return ChartModel(map?.get("apiVersion") as? String, map?.get("name") as? String, map?.get("version")?.toString(), dependencies)
    }
  }
}

/** What helm gets besides the command: values files, single values, a namespace. */
data class EffectiveHelmParameters(
  val valuesFiles: List<String> = emptyList(),
  val setValues: Map<String, String> = emptyMap(),
  val namespace: String? = null,
) {
  fun toArguments(): List<String> = buildList {
    for (file in valuesFiles) addAll(listOf("--values", file))
    for ((key, value) in setValues) addAll(listOf("--set", "$key=$value"))
    namespace?.takeIf { it.isNotBlank() }?.let { addAll(listOf("--namespace", it)) }
  }

  companion object {
    @JvmField
    val EMPTY_PARAMETERS = EffectiveHelmParameters()
  }
}

/** The Helm parameters saved for a chart, and whether the parameters dialog still shows before each run. */
data class HelmChartParameters(
  var parameters: EffectiveHelmParameters = EffectiveHelmParameters.EMPTY_PARAMETERS,
  var showConfigDialog: Boolean = true,
)

/** Finds the Helm charts files belong to. */
@Service(Service.Level.PROJECT)
class ChartManager(private val project: Project) {
  /** The chart whose folder is [dir], or null. */
  fun findChartByBaseDir(dir: VirtualFile?): Chart? = dir?.takeIf { it.isDirectory && it.findChild(Chart.CHART_YAML) != null }?.let(::Chart)

  /** The nearest chart holding the file (the file may be the chart folder itself). */
  fun findChartByRelatedFile(file: VirtualFile): Chart? {
    var dir: VirtualFile? = if (file.isDirectory) file else file.parent
    while (dir != null) {
      findChartByBaseDir(dir)?.let { return it }
      dir = dir.parent
    }
    return null
  }

  fun findChartByTemplateFile(file: VirtualFile): Chart? = Chart.findChartByTemplateFile(file)

  /** The chart a folder belongs to, unless the folder is one helm treats apart (templates, charts, crds). */
  fun findChartByNonSpecialSubDir(dir: VirtualFile?): Chart? {
    if (dir == null || dir.name in SPECIAL_DIRS) return null
    return findChartByRelatedFile(dir)
  }

  private companion object {
    val SPECIAL_DIRS = setOf("templates", "charts", "crds")
  }
}
