/*
 * Resolves a key reference to every matching entry in YAML sources, plus at most one in-cluster
 * element. The cluster query service returns a pair of source mappings and cluster objects for the
 * target's resource name. The adapter finds the entries in each source mapping and lists the keys
 * of each cluster object.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.KubernetesClusterQueryService
import com.intellij.kubernetes.findK8sResourceObjectName
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.model.JointMapResourceDataAdapter
import com.intellij.kubernetes.model.queryAllDataKeyValues
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import io.kubernetes.client.common.KubernetesObject
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * A reference from a key value (configMapKeyRef.key) to the entry of that key in the named map
 * object, in sources and in the cluster.
 */
class KubernetesJointMapResourceEntryReference<T : KubernetesObject>(
  value: YAMLScalar,
  override val adapter: JointMapResourceDataAdapter<T>,
  override val targetInfo: KubernetesMapResourceEntryReference.MapEntryInfo,
) : PsiReferenceBase.Poly<YAMLScalar>(value, TextRange(0, value.textLength), true), KubernetesMapResourceEntryReference {

  override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
    val (inSources, inCluster) = KubernetesClusterQueryService.getInstance(element.project)
      .queryResources(element, adapter.entity, targetInfo.resourceInfo.name)
    val result = mutableListOf<ResolveResult>()
    // Only mappings whose effective object name equals the target's name are kept, so a mapping
    // without a name is dropped; each kept entry whose effective key matches becomes a result.
    inSources
      .filter { mapping -> mapping.findK8sResourceObjectName()?.let { getEffectiveValueText(it) } == targetInfo.resourceInfo.name }
      .flatMap { adapter.queryAllDataKeyValues(it) }
      .filter { getEffectiveKeyText(it) == targetInfo.key }
      .mapTo(result) { PsiElementResolveResult(it) }
    // One in-cluster result stands for all cluster objects, however many of them hold the key.
    if (inCluster.any { targetInfo.key in adapter.getKeys(it) }) {
      // This blocks the resolving thread until the model is found. With a null model, the
      // in-cluster result is left out even though a key matched.
      val apiModel = runBlockingCancellable { KubernetesApiProviderProxy.getInstanceAsync(element.project).findModelForEditor() }
      if (apiModel != null) result += PsiElementResolveResult(InClusterMapResourceEntryElement.forNavigation(apiModel, element, targetInfo))
    }
    // An empty array means the key resolves nowhere.
    return result.toTypedArray()
  }
}
