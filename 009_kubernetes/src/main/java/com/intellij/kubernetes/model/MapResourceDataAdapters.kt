package com.intellij.kubernetes.model

import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.references.KubernetesMapResourceEntryReference
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1ConfigMap
import io.kubernetes.client.openapi.models.V1Secret
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

/** Where a map-like object (ConfigMap, Secret) keeps its entries in YAML sources. */
interface InSourcesMapResourceDataAdapter {
  val resourceKind: String
  val stringDataKey: String
  val binaryOrEncodedDataKey: String
}

/** A map-like object read both from sources and from a cluster. */
abstract class JointMapResourceDataAdapter<T : KubernetesObject>(
  val entity: KubernetesEntity<T, *>,
  override val stringDataKey: String,
  override val binaryOrEncodedDataKey: String,
) : InSourcesMapResourceDataAdapter {
  override val resourceKind: String get() = entity.kind

  /** The entry keys of a cluster object. */
  abstract fun getKeys(resource: T): Collection<String>
}

object ConfigMapDataAdapter : JointMapResourceDataAdapter<V1ConfigMap>(KubernetesEntity.ConfigMap, "data", "binaryData") {
  override fun getKeys(resource: V1ConfigMap): Collection<String> = resource.data.orEmpty().keys + resource.binaryData.orEmpty().keys
}

object SecretDataAdapter : JointMapResourceDataAdapter<V1Secret>(KubernetesEntity.Secret, "stringData", "data") {
  override fun getKeys(resource: V1Secret): Collection<String> = resource.stringData.orEmpty().keys + resource.data.orEmpty().keys
}

/** The key-values of the mapping under the key of a resource mapping. */
internal fun findMappingKeyValues(resourceMapping: YAMLMapping, key: String): Collection<YAMLKeyValue> =
  (resourceMapping.getKeyValueByKeyIgnoreSpaces(key)?.value as? YAMLMapping)?.keyValues.orEmpty()

/** Reads and writes the name of the map object a key reference points into. */
interface MapObjectNameManipulator {
  fun getName(value: YAMLScalar): String?
  fun setName(value: YAMLScalar, name: String)
}

/** The map object's name stands under a key next to the reference, as in configMapKeyRef {name, key}. */
class SiblingMapObjectNameManipulator(private val nameKey: String) : MapObjectNameManipulator {
  private fun siblingOf(value: YAMLScalar): YAMLKeyValue? =
    (value.parent as? YAMLKeyValue)?.parentMapping?.getKeyValueByKeyIgnoreSpaces(nameKey)

  override fun getName(value: YAMLScalar): String? =
    siblingOf(value)?.value?.let { getEffectiveText(it) }?.takeIf { it.isNotBlank() }

  override fun setName(value: YAMLScalar, name: String) {
    val oldValue = siblingOf(value)?.value ?: return
    YAMLElementGenerator.getInstance(value.project).createYamlKeyValue(nameKey, name).value?.let { oldValue.replace(it) }
  }
}

/** A reference to an entry key of a map object. */
abstract class MapObjectKeyReferenceType(typeName: String) : YamlReferenceType(typeName, "string") {
  abstract fun getTargetInfo(value: YAMLScalar): KubernetesMapResourceEntryReference.MapEntryInfo?
}

/** The key of configMapKeyRef: an entry of the ConfigMap named next to it. */
class ConfigMapKeyReferenceType(typeName: String, specInfo: SchemaSpecInfo?)
  : StaticMapObjectKeyReferenceType<V1ConfigMap>(typeName, ConfigMapDataAdapter, SiblingMapObjectNameManipulator("name"))

/** The key of secretKeyRef: an entry of the Secret named next to it. */
class SecretKeyReferenceType(typeName: String, specInfo: SchemaSpecInfo?)
  : StaticMapObjectKeyReferenceType<V1Secret>(typeName, SecretDataAdapter, SiblingMapObjectNameManipulator("name"))
