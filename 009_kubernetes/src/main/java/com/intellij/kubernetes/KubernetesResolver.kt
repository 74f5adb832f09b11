package com.intellij.kubernetes

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.model.KubernetesResourceReferenceType
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.search.SearchScope
import org.jetbrains.yaml.YAMLFileType
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Finds Kubernetes resource objects in the project's YAML files: by kind and name, and the
 * key-values that refer to one.
 */
@Service(Service.Level.PROJECT)
class KubernetesResolver(private val project: Project) {

  private fun kubernetesFiles(scope: GlobalSearchScope): List<YAMLFile> {
    val psiManager = PsiManager.getInstance(project)
    return FileTypeIndex.getFiles(YAMLFileType.YML, scope)
      .mapNotNull { psiManager.findFile(it) as? YAMLFile }
      .filter { it.isKubernetesYaml() }
  }

  /**
   * The top-level mappings of documents of the kind (any kind when null) named [resourceName]
   * (any name when null). With a chart, only the chart's templates count; without one, only files
   * outside charts.
   */
  fun findKubernetesResourceObjects(chart: Chart?, resourceName: String?, kind: String?): Collection<YAMLMapping> =
    kubernetesFiles(GlobalSearchScope.projectScope(project))
      .filter { file -> Chart.getChartByTemplateElement(file) == chart }
      .flatMap { file -> file.documents.mapNotNull { it.getTopLevelMapping() } }
      .filter { mapping ->
        (kind == null || mapping.getKeyValueByKeyIgnoreSpaces("kind")?.let { getEffectiveValueText(it) } == kind) &&
        (resourceName == null || mapping.findK8sResourceObjectName()?.let { getEffectiveValueText(it) } == resourceName)
      }

  /** The key-values in the scope whose value refers to the resource of the kind and name. */
  fun findKubernetesObjectReferrers(scope: SearchScope, element: PsiElement, name: String, kind: String): List<YAMLKeyValue> {
    val chart = Chart.getChartByTemplateElement(element)
    val globalScope = scope as? GlobalSearchScope ?: GlobalSearchScope.projectScope(project)
    return kubernetesFiles(globalScope)
      .filter { Chart.getChartByTemplateElement(it) == chart }
      .flatMap { file -> collectKeyValues(file) }
      .filter { PsiSearchScopeUtil.isInScope(scope, it) }
      .filter { keyValue ->
        val scalar = keyValue.value as? YAMLScalar ?: return@filter false
        val type = keyValue.getValueK8sMetaType() as? KubernetesResourceReferenceType ?: return@filter false
        type.entity.kind == kind && getEffectiveText(scalar) == name
      }
  }

  private fun collectKeyValues(element: PsiElement): List<YAMLKeyValue> = buildList {
    fun visit(e: PsiElement) {
      if (e is YAMLKeyValue) add(e)
      e.children.forEach(::visit)
    }
    visit(element)
  }
}
