/*
 * Base YAML reference type for values that name another resource of the entity's kind. Completion
 * asks KubernetesClusterQueryService for matches, allowing five seconds. It merges names from
 * project YAML with names from cluster objects, colouring the cluster ones with
 * inClusterObjectIndication. Each value scalar resolves through KubernetesResourceReferenceImpl
 * bound to the same entity.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.kubernetes.KubernetesClusterQueryService
import com.intellij.kubernetes.findK8sResourceObjectName
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.references.KubernetesResourceReferenceImpl
import com.intellij.openapi.components.service
import com.intellij.psi.PsiReference
import io.kubernetes.client.common.KubernetesObject
import kotlin.time.Duration.Companion.seconds
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

abstract class KubernetesResourceReferenceType(
  val entity: KubernetesEntity<*, *>,
) : YamlReferenceType(entity.kind, "string") {

  protected val defaultClusterLookupTimeout = 5.seconds

  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> {
    val queryService = insertedScalar.project.service<KubernetesClusterQueryService>()
    // The result is destructured as a pair: project matches are cast to YAMLMapping and cluster
    // matches to KubernetesObject.
    val (inProject, inCluster) = queryService
      .queryResources(insertedScalar, entity, timeout = defaultClusterLookupTimeout)
    // Names that are missing, or blank after getEffectiveValueText, are skipped.
    val inProjectLookupValues = inProject
      .mapNotNull {
        (it as YAMLMapping).findK8sResourceObjectName()
          ?.let { name -> getEffectiveValueText(name) }
          ?.takeIf { effectiveName -> !effectiveName.isBlank() }
      }
      .map { effectiveName ->
        // we don't have the k8s-object at hand here but only the YAML representation
        LookupElementBuilder.create(effectiveName)
      }

    val inClusterLookupValues = inCluster
      .mapNotNull { (it as KubernetesObject).metadata.name }
      .map {
        LookupElementBuilder.create(it)
          .withItemTextForeground(inClusterObjectIndication)
      }
    // Project entries come first, then cluster entries. A name found in both places is listed
    // twice.
    return inProjectLookupValues + inClusterLookupValues
  }

  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {
    return arrayOf(KubernetesResourceReferenceImpl(valueScalar, entity))
  }
}
