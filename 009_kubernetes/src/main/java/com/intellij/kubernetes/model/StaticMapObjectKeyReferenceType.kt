/*
 * Gives YAML scalar values that name a key inside a Kubernetes resource of
 * mapObjectDataAdapter.resourceKind a reference, a missing-key check and completion. The resource
 * name is read from beside the value through mapNameManipulator, and the adapter extracts keys
 * from both source YAML documents and live cluster objects. Validation and completion both ask
 * KubernetesClusterQueryService for matching objects in sources and cluster, but only completion
 * passes a timeout. A chosen completion item can write both the resource name and the key back
 * into the enclosing mapping.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.KubernetesClusterQueryService
import com.intellij.kubernetes.findK8sResourceObjectName
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.references.KubernetesJointMapResourceEntryReference
import com.intellij.kubernetes.references.KubernetesMapResourceEntryReference
import com.intellij.kubernetes.references.KubernetesResourceInfo
import com.intellij.psi.PsiReference
import io.kubernetes.client.common.KubernetesObject
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

open class StaticMapObjectKeyReferenceType<T>(
  typeName: String,
  private val mapObjectDataAdapter: JointMapResourceDataAdapter<T>,
  private val mapNameManipulator: MapObjectNameManipulator
) : MapObjectKeyReferenceType(typeName) where T : KubernetesObject {
  
  /**
   * Bounds the cluster query made during completion; validation queries without it.
   */
  protected val defaultClusterLookupTimeout: Duration = 5.toDuration(DurationUnit.SECONDS)

  /**
   * Yields exactly one joint reference when getTargetInfo resolves a resource name, otherwise an
   * empty array.
   */
  override fun getReferencesFromValue(value: YAMLScalar): Array<PsiReference> =
    getTargetInfo(value)
      ?.let { info -> arrayOf<PsiReference>(KubernetesJointMapResourceEntryReference(value, mapObjectDataAdapter, info)) }
      ?: emptyArray()

  /**
   * The scalar's own effective text is the key; returns null when no resource name sits beside the
   * value.
   */
  override fun getTargetInfo(value: YAMLScalar): KubernetesMapResourceEntryReference.MapEntryInfo? =
    mapNameManipulator.getName(value)?.let { target ->
      KubernetesMapResourceEntryReference.MapEntryInfo(KubernetesResourceInfo(mapObjectDataAdapter.resourceKind, target), getEffectiveText(value))
    }

  /**
   * Returns without any check when no resource name can be read for the value.
   */
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val mapName = mapNameManipulator.getName(scalarValue) ?: return
    val (mapObjectsInSources, mapObjectsInCluster) =
      KubernetesClusterQueryService
        .getInstance(scalarValue.project)
        .queryResources(scalarValue, mapObjectDataAdapter.entity, mapName)
    val key = getEffectiveText(scalarValue)
    // Source documents are checked first, and the cluster is consulted only when no source defines
    // the key; a weak warning is raised only if the key is found in neither, e.g. key "port"
    // absent from every source document and every cluster object.
    val isDefinedInSources = mapObjectsInSources.flatMap { mapObjectDataAdapter.queryAllDataKeyValues(it) }.any { getEffectiveKeyText(it) == key } 
    if (!isDefinedInSources) {
      val isDefinedInCluster = mapObjectsInCluster.flatMap { mapObjectDataAdapter.getKeys(it) }.any { it == key }
      if (!isDefinedInCluster) {
        holder.registerProblem(
          scalarValue,
          KubernetesBundle.message("MapObjectDefinitions.entry.not.found", mapObjectDataAdapter.resourceKind),
          ProblemHighlightType.WEAK_WARNING)
      }
    }
  }

  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> {
    // This may be null and is still passed to the query, unlike in validation.
    val mapName = mapNameManipulator.getName(insertedScalar)
    val (mapObjectsInSources, mapObjectsInCluster) =
      KubernetesClusterQueryService
        .getInstance(insertedScalar.project)
        .queryResources(insertedScalar, mapObjectDataAdapter.entity, mapName, defaultClusterLookupTimeout)

    // on the first invocation, offer only the keys of the map object already named next to this value
    if (completionContext?.invocationCount == 1) {
      val mapObjectName = mapNameManipulator.getName(insertedScalar)
      if (mapObjectName != null) {

        val namedMapObjectDocuments =
          mapObjectsInSources
            .filter { it.findK8sResourceObjectName()?.let(::getEffectiveValueText) == mapObjectName }
        // Only the first cluster object with a matching metadata.name contributes keys.
        val mapObject = mapObjectsInCluster.firstOrNull { it.metadata.name == mapObjectName }
        val inClusterKeys = mapObject?.let { mapObjectDataAdapter.getKeys(it) } ?: emptySet()

        // When neither a named source document nor cluster keys exist, control falls through to
        // the full list of every object's keys.
        if (namedMapObjectDocuments.isNotEmpty() || inClusterKeys.isNotEmpty()) {
          val inSourceKeys =
            namedMapObjectDocuments
              .flatMap { mapObjectDataAdapter.queryAllDataKeyValues(it) }
              .mapNotNull { getEffectiveKeyText(it)?.takeIf(String::isNotBlank) }

          // If the named object exists only in the cluster, or its source documents have no usable
          // keys, its cluster keys are still offered here on their own.
          if (inSourceKeys.isNotEmpty() || inClusterKeys.isNotEmpty()) {
            return buildList {
              inSourceKeys.forEach { add(LookupElementBuilder.create(it)) }
              // Cluster keys are coloured with inClusterObjectIndication to set them apart from
              // source keys.
              inClusterKeys.forEach { add(LookupElementBuilder.create(it).withItemTextForeground(inClusterObjectIndication)) }
            }
          }
        }
      }
    }

    // otherwise offer the keys of all map objects together with their names
    return buildList {
      // Documents without a non-blank name are skipped, because each item must carry a name to
      // insert.
      mapObjectsInSources.forEach { mapObjectDocument ->
        val mapObjectName =
          mapObjectDocument.findK8sResourceObjectName()
            ?.let { getEffectiveValueText(it) }
            ?.takeIf(String::isNotBlank)
          ?: return@forEach

        mapObjectDataAdapter.queryAllDataKeyValues(mapObjectDocument)
          .mapNotNull { getEffectiveKeyText(it)?.takeIf(String::isNotBlank) }
          .forEach { key -> add(createKeyAndNameLookupElement(key, mapObjectName, false)) }
      }
      // Nameless cluster objects are filtered out here, which the !! below relies on.
      mapObjectsInCluster.filter { it.metadata.name != null }.forEach { mapObject ->
        mapObjectDataAdapter.getKeys(mapObject).forEach { key ->
          add(createKeyAndNameLookupElement(key, mapObject.metadata.name!!, true))
        }
      }
    }
  }

  /**
   * The lookup object is the (key, name) pair, so the same key in two resources gives two distinct
   * items, shown as the key with the resource name as type text.
   */
  private fun createKeyAndNameLookupElement(key: String, mapObjectName: String, inCluster: Boolean): LookupElement =
    LookupElementBuilder
      .create(Pair(key, mapObjectName))
      .withPresentableText(key)
      .withTypeText(mapObjectName)
      .let { if (inCluster) it.withItemTextForeground(inClusterObjectIndication) else it }
      .withInsertHandler(InsertKeyAndName(key, mapObjectName))

  private inner class InsertKeyAndName(private val dataKey: String, private val mapObjectName: String) : InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, item: LookupElement) {
      // Returns silently if no scalar or enclosing mapping is found at the insertion start.
      val element = context.file.findElementAt(context.startOffset) ?: return
      val scalarValue = element.getTypedAncestorOrSelf(YAMLScalar::class.java) ?: return
      val mapping = scalarValue.getTypedAncestorOrSelf(YAMLMapping::class.java) ?: return
      val yamlGenerator = YAMLElementGenerator.getInstance(context.project)
      // The resource name is set first, then a "key" entry holding dataKey is added to the
      // mapping, or replaces the one already there.
      mapNameManipulator.setName(scalarValue, mapObjectName)
      mapping.putKeyValue(yamlGenerator.createYamlKeyValue("key", dataKey))
    }
  }
}
