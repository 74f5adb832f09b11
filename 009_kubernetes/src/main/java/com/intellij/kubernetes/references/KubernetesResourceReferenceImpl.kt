/*
 * Resolves a YAML scalar naming a Kubernetes resource to its targets. The project's cluster query
 * service looks up matches by the scalar's effective text and returns them as source matches and
 * cluster matches. Each source match becomes its object name value, and all cluster matches become
 * one navigation element, but only if an API model exists for the editor.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.KubernetesClusterQueryService
import com.intellij.kubernetes.findK8sResourceObjectName
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import io.kubernetes.client.common.KubernetesObject
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

@ApiStatus.Internal
class KubernetesResourceReferenceImpl<T : KubernetesObject>(
  private val e: YAMLScalar,
  private val entity: KubernetesEntity<T, *>
) : PsiReferenceBase.Poly<YAMLScalar>(e, TextRange(0, e.textLength), false), KubernetesResourceReference {

  /**
   * Timeout handed to queryResources on every multiResolve call, set to 100 milliseconds.
   */
  private val defaultClusterLookupTimeout = 100.toDuration(DurationUnit.MILLISECONDS)

  override val resourceInfo = KubernetesResourceInfo(entity.kind, getEffectiveText(e))

  override fun multiResolve(incompleteCode: Boolean): Array<out ResolveResult> {
    val (inSources, inCluster) = e.project
      .service<KubernetesClusterQueryService>()
      .queryResources(
        element = e,
        entity = entity,
        entityName = getEffectiveText(e),
        timeout = defaultClusterLookupTimeout
      )

    val result = mutableListOf<ResolveResult>()
    // Mappings with no object name, or a name without a value, are skipped rather than yielding
    // empty results.
    inSources.mapNotNullTo(result) { mapping: YAMLMapping -> mapping.findK8sResourceObjectName()?.value?.let { PsiElementResolveResult(it) } }

    // Blocks until the API model arrives, yet stays cancellable; a null model drops every cluster
    // match from the result.
    val apiModel = runBlockingCancellable { KubernetesApiProviderProxy.getInstanceAsync(e.project).findModelForEditor() }
    if (apiModel != null) {
      // Every cluster match maps to the same navigation element, so a single result covers all matches.
      if (inCluster.any()) result.add(PsiElementResolveResult(InClusterResourceElement.forNavigation(apiModel, element, resourceInfo)))
    }

    return result.toTypedArray()
  }
}
