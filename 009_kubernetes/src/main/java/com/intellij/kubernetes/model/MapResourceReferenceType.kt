package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.KubernetesClusterQueryService
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesObject
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * A base type for references to map-like Kubernetes objects.
 *
 * Reports a weak warning when no resource with the referenced name is found in sources or in the cluster.
 */
abstract class MapResourceReferenceType<T : KubernetesObject>(private val dataAdapter: JointMapResourceDataAdapter<T>)
  : KubernetesResourceReferenceType(dataAdapter.entity) {

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    // The text may be null; it is passed as-is to the query rather than short-circuiting.
    val mapName: String? = getEffectiveText(scalarValue)
    val project: Project = scalarValue.project
    val (mapObjectsInSources, mapObjectsInCluster) =
                  KubernetesClusterQueryService.getInstance(project).queryResources(scalarValue, dataAdapter.entity, mapName)
    // A match in either sources or the cluster is enough; the warning appears only when both come
    // back empty.
    if (mapObjectsInSources.isEmpty() && mapObjectsInCluster.isEmpty()) {
      // Weak warning, because the resource may exist somewhere neither sources nor the cluster
      // query can see.
      val options = ProblemHighlightType.WEAK_WARNING
      holder.registerProblem(scalarValue, message("MapObjectDefinitions.resource.not.found", dataAdapter.resourceKind),
                             options)
    }
  }

}
