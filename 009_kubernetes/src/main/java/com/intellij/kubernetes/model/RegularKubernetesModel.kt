/*
 * Builds a schema model once from ModelData and answers Kubernetes YAML lookups by resource
 * identity, mapping or document. The init block runs KubernetesYamlModelBuilder, takes the
 * UNDEFINED entry out as a fallback field, indexes the remaining identities by apiVersion along
 * with their groups and versions, and splits them into editable and non-editable sets. A
 * YamlMetaTypeProvider is wired to getRoot, so each YAML document resolves to its resource's
 * Field, the fallback, or nothing. Per-apiVersion kind lists are built on first request and cached
 * in a concurrent map.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.getK8sResourceId
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.kubernetes.isKustomizationVirtualFile
import com.intellij.kubernetes.model.KubernetesModel.Kinds
import com.intellij.kubernetes.model.openapi.GroupVersionKind
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.util.containers.MultiMap
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping

@Suppress("TestOnlyProblems")
class RegularKubernetesModel private constructor(private val modelData: ModelData) : KubernetesModel {

  companion object {

    fun createFrom(modelData: ModelData): RegularKubernetesModel {
      return RegularKubernetesModel(modelData)
    }
  }

  /**
   * Its keys are the model's resourceIds, so they also feed the apiVersion index and the editable
   * split in init.
   */
  private val resourceModels: MutableMap<ResourceIdentity, Field> = mutableMapOf()
  private val allResourcesByApiVersion = MultiMap<String, ResourceIdentity>()
  private val _versions: MutableSet<String> = mutableSetOf()
  private val _groups: MutableSet<String> = mutableSetOf()
  /**
   * Assigned to kustomization files whose top-level mapping yields no resource id.
   */
  private val _kustomizationResourceId = ResourceIdentity.create(GroupVersionKind("kustomize.config.k8s.io", "v1beta1", "Kustomization"))
  private val kindsByApi = ConcurrentHashMap<String, KindsImpl>()
  private val documentationModel = KubernetesDocumentationModel()

  /**
   * Spec info of the first definition in the main spec data
   */
  override val mainSpecInfo: SchemaSpecInfo = modelData.mainSpecData.definitions.first().specInfo
  /**
   * Fallback root for resources whose id is not in resourceModels; it has a display name for
   * unknown kinds.
   */
  private val generalUndefined: Field
  override val editableResources: Set<ResourceIdentity>
  override val nonEditableResources: Set<ResourceIdentity>
  override val metaTypeProvider: YamlMetaTypeProvider

  init {
    // initialize resource models
    val builder = KubernetesYamlModelBuilder(modelData, documentationModel)
    resourceModels.putAll(builder.build())
    // The !! makes construction throw if the builder produced no UNDEFINED entry; removing it
    // keeps it out of resourceIds, the apiVersion index and both editable sets.
    generalUndefined = resourceModels.remove(ResourceIdentity.UNDEFINED)!!
    generalUndefined.defaultType.displayName =
      KubernetesBundle.message("KubernetesResourceKindType.validation.unknown.resource.kind")

    // collect all resources by api-version, and all groups and versions
    resourceModels.keys.forEach {
      allResourcesByApiVersion.putValue(it.apiVersion, it)
      _versions.add(it.version)
      _groups.add(it.group)
    }

    // initialize editable resources
    editableResources = modelData.editableResources.intersect(resourceIds)
    nonEditableResources = resourceIds.subtract(editableResources)

    // getRoot reads resourceModels, which is already filled at this point.
    metaTypeProvider = YamlMetaTypeProvider(this::getRoot, SimpleModificationTracker())
  }

  private fun getRoot(document: YAMLDocument): Field? {
    val id = getResourceId(document)
    return when (id) {
      // With no id, only files recognised as Kubernetes YAML get the fallback; other YAML gets no
      // schema. With an id that has no model, the fallback is used too.
      null -> if (document.containingFile?.originalFile.isKubernetesYaml()) generalUndefined else null
      else -> getResourceModel(id) ?: generalUndefined
    }
  }

  override fun getResourceModel(mapping: YAMLMapping): Field? {
    val id = mapping.getK8sResourceId() ?: return null
    return getResourceModel(id)
                  ?: generalUndefined
  }

  @SuppressWarnings("WeakerAccess")
  override fun getResourceId(document: YAMLDocument): ResourceIdentity? =
    document.getTopLevelMapping()?.getK8sResourceId() ?: when (document.getVfsFile().isKustomizationVirtualFile()) {
      true -> _kustomizationResourceId
      else -> null
    }

  @Suppress("WeakerAccess")
  val resourceIds: Set<ResourceIdentity>
    get() = resourceModels.keys

  override fun getResourceModel(resourceId: ResourceIdentity) = resourceModels[resourceId]

  override fun getKinds(apiVersion: String): Kinds? =
    when (allResourcesByApiVersion.containsKey(apiVersion)) {
      true -> kindsByApi.computeIfAbsent(apiVersion) { KindsImpl(it) }
      false -> null
    }

  override fun getDescription(type: YamlMetaType, field: Field?): String? =
    documentationModel.getDescription(type, field.takeIf { it !is RootField })

  @Suppress("WeakerAccess")
  val versions
    get() = _versions

  @Suppress("WeakerAccess")
  val groups
    get() = _groups

  override val fullApiVersions
    get() = allResourcesByApiVersion.keySet()

  /**
   * Computed on first access; editableResources is fixed in init, so the cached set stays
   * consistent.
   */
  override val editableFullApiVersions: Set<String> by lazy { editableResources.toApiVersions() }

  override val nonEditableFullApiVersions: Set<String> by lazy { fullApiVersions.subtract(editableFullApiVersions) }

  private fun getAllKindNames(apiVersion: String) =
    allResourcesByApiVersion.get(apiVersion).mapTo(mutableSetOf()) { it.kind }

  private fun Collection<ResourceIdentity>.toApiVersions() =
    mapTo(mutableSetOf(), ResourceIdentity::getApiVersion)

  private inner class KindsImpl(apiVersion: String) : Kinds {

    // Each list is computed once when this object is built, and the object is cached by getKinds.
    override val allKinds: Set<String> = getAllKindNames(apiVersion)

    // Editable and not deprecated; an id with no model counts as not deprecated.
    override val validKinds: Collection<String> = allResourcesByApiVersion.get(apiVersion)
      .intersect(editableResources)
      .filter { resourceModels[it]?.isDeprecated != true }
      .map { it.kind }

    // Editable or non-editable, and only those explicitly marked deprecated.
    override val deprecatedKinds: Collection<String> = allResourcesByApiVersion.get(apiVersion)
      .intersect(editableResources + nonEditableResources)
      .filter { resourceModels[it]?.isDeprecated == true }
      .map { it.kind }

    override val nonEditableKinds: Collection<String> = allResourcesByApiVersion.get(apiVersion)
      .intersect(nonEditableResources)
      .map { it.kind }
  }
}
