/*
 * Recovers Kubernetes metadata from a PSI element. An in-cluster element already carries it.
 * Otherwise the helpers read the meta type bound to a YAML key-value or scalar and let that type
 * resolve the scalar. Any element without a matching meta type gives null.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.getValueK8sMetaTypeProxy
import com.intellij.kubernetes.getK8sMetaTypeProxy
import com.intellij.kubernetes.model.KubernetesResourceNameType
import com.intellij.kubernetes.model.MapResourceEntryType
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

val PsiElement.k8sMapResourceEntryInfo: KubernetesMapResourceEntryReference.MapEntryInfo?
  get() =
    if (this is InClusterMapResourceEntryElement) entryInfo
    else this.let {
      it as? YAMLKeyValue
    }?.let {
      // A key-value whose value is not a scalar also yields null.
      it.getValueK8sMetaTypeProxy()?.metaType as? MapResourceEntryType
    }?.let {
      ((this as YAMLKeyValue).value as? YAMLScalar)?.let(it::getEntryInfo)
    }

fun PsiElement.getK8sResourceInfo(): KubernetesResourceInfo? =
    if (this is InClusterResourceElement) resourceInfo
    else this.let {
      it as? YAMLScalar
    }?.let {
      it.getK8sMetaTypeProxy()?.metaType as? KubernetesResourceNameType
    }?.let {
      (this as? YAMLScalar)?.let(it::getResourceInfo)
    }
