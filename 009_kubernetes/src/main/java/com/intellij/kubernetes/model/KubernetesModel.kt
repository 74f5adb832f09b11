package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * Resource schema used by the YAML editor; the Empty object is the variant with no known versions
 * or resources.
 */
interface KubernetesModel {

  fun getEditableFullApiVersions(): Set<String>
  fun getNonEditableFullApiVersions(): Set<String>
  /**
   * Union of both sets; the implementations give no guarantee that the two sets are disjoint.
   */
  fun getFullApiVersions(): Set<String> = getEditableFullApiVersions() + getNonEditableFullApiVersions()
  fun getMainSpecInfo(): SchemaSpecInfo
  fun getEditableResources(): Set<ResourceIdentity>
  fun getNonEditableResources(): Set<ResourceIdentity>
  fun getMetaTypeProvider(): YamlMetaTypeProvider
  /**
   * Lookups return null when the model has no entry for the given mapping, document, resource or
   * apiVersion.
   */
  fun getResourceModel(mapping: YAMLMapping): Field?
  fun getResourceId(document: YAMLDocument): ResourceIdentity?
  fun getResourceModel(resourceId: ResourceIdentity): Field?
  fun getKinds(apiVersion: String): Kinds?
  fun getDescription(type: YamlMetaType, field: Field?): String?

  interface Kinds {
    fun getAllKinds(): Set<String>
    fun getValidKinds(): Collection<String>
    fun getDeprecatedKinds(): Collection<String>
    fun getNonEditableKinds(): Collection<String>
  }

  /**
   * With this model every apiVersion counts as unknown and no apiVersion counts as read-only,
   * because both version sets are empty.
   */
  object Empty : KubernetesModel {
    override fun getEditableFullApiVersions(): Set<String> = emptySet()
    override fun getNonEditableFullApiVersions(): Set<String> = emptySet()
    override fun getMainSpecInfo(): SchemaSpecInfo = SchemaSpecInfo("Empty Kubernetes model", "0.0", false, false)
    override fun getEditableResources(): Set<ResourceIdentity> = emptySet()
    override fun getNonEditableResources(): Set<ResourceIdentity> = emptySet()
    /**
     * The provider never returns a schema, and its modification stamp stays at 0, so it never
     * signals a change.
     */
    override fun getMetaTypeProvider(): YamlMetaTypeProvider = YamlMetaTypeProvider({ null }, { 0L })
    override fun getResourceModel(mapping: YAMLMapping): Field? = null
    override fun getResourceId(document: YAMLDocument): ResourceIdentity? = null
    override fun getResourceModel(resourceId: ResourceIdentity): Field? = null
    override fun getKinds(apiVersion: String): Kinds? = null
    override fun getDescription(type: YamlMetaType, field: Field?): String? = null
  }
}
