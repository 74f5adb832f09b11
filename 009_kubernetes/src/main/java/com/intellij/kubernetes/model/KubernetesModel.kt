/*
 * Defines the schema model that editor features query: known apiVersions split into editable and
 * non-editable sets, resource identities, schema fields per resource, kinds per apiVersion, and
 * descriptions. Empty is the model with no content.
 */
package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping

interface KubernetesModel {

  val editableFullApiVersions: Set<String>
  val nonEditableFullApiVersions: Set<String>
  /**
   * The union is recomputed on every access unless an implementation overrides it; a version in
   * both sets appears once.
   */
  val fullApiVersions: Set<String> get() = editableFullApiVersions + nonEditableFullApiVersions
  val mainSpecInfo: SchemaSpecInfo
  val editableResources: Set<ResourceIdentity>
  val nonEditableResources: Set<ResourceIdentity>
  val metaTypeProvider: YamlMetaTypeProvider
  fun getResourceModel(mapping: YAMLMapping): Field?
  fun getResourceId(document: YAMLDocument): ResourceIdentity?
  fun getResourceModel(resourceId: ResourceIdentity): Field?
  fun getKinds(apiVersion: String): Kinds?
  fun getDescription(type: YamlMetaType, field: Field?): String?

  interface Kinds {
    val allKinds: Set<String>
    val validKinds: Collection<String>
    val deprecatedKinds: Collection<String>
    val nonEditableKinds: Collection<String>
  }

  /**
   * Every lookup here returns null and every set is empty, so KubernetesApiVersionType.checkKnown
   * reports any apiVersion as unknown and basic completion offers nothing.
   */
  object Empty : KubernetesModel {
    override val editableFullApiVersions: Set<String> = emptySet()
    override val nonEditableFullApiVersions: Set<String> = emptySet()
    /**
     * A placeholder spec info with version "0.0" and both flags false.
     */
    override val mainSpecInfo: SchemaSpecInfo = SchemaSpecInfo("Empty Kubernetes model", "0.0", false, false)
    override val editableResources: Set<ResourceIdentity> = emptySet()
    override val nonEditableResources: Set<ResourceIdentity> = emptySet()
    /**
     * Built from two constant lambdas, so it has no state that changes.
     */
    override val metaTypeProvider: YamlMetaTypeProvider = YamlMetaTypeProvider({ null }, { 0L })
    override fun getResourceModel(mapping: YAMLMapping): Field? = null
    override fun getResourceId(document: YAMLDocument): ResourceIdentity? = null
    override fun getResourceModel(resourceId: ResourceIdentity): Field? = null
    override fun getKinds(apiVersion: String): Kinds? = null
    override fun getDescription(type: YamlMetaType, field: Field?): String? = null
  }
}
