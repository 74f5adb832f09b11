/*
 * Defines a YAML reference type whose string values point at the resource they sit in. Each value
 * scalar yields a KubernetesResourceSelfReference, which carries resource info when the
 * surrounding structure resolves.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getSiblingStringValue
import com.intellij.kubernetes.references.KubernetesResourceInfo
import com.intellij.kubernetes.references.KubernetesResourceSelfReference
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

internal class KubernetesResourceNameType(
  typeName: String,
  specInfo: SchemaSpecInfo?,
) : YamlReferenceType(typeName, "string") {

  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {
    return arrayOf(KubernetesResourceSelfReference(valueScalar, getResourceInfo(valueScalar)))
  }

  /**
   * Climbs from the scalar to its key, then to the mapping holding that key, then to the key
   * owning that mapping, and reads that key's sibling kind. For "name: foo" under metadata beside
   * "kind: Pod", this gives Pod and foo. It returns null if any step fails.
   */
  fun getResourceInfo(valueScalar: YAMLScalar): KubernetesResourceInfo? {
    val currentKeyValue = PsiTreeUtil.getParentOfType(valueScalar, YAMLKeyValue::class.java, true) ?: return null
    val siblingMetadata = currentKeyValue.parentMapping ?: return null
    val metadataKeyValue = PsiTreeUtil.getParentOfType(siblingMetadata, YAMLKeyValue::class.java, true) ?: return null
    val kind = getSiblingStringValue(metadataKeyValue, "kind") ?: return null
    return KubernetesResourceInfo(kind, getEffectiveText(valueScalar))
  }
}
