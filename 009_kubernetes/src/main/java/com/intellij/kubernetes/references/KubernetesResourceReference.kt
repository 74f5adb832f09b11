package com.intellij.kubernetes.references

import com.intellij.psi.PsiReference
import org.jetbrains.annotations.ApiStatus

/**
 * base interface for references representing Kubernetes object/resources
 */
@ApiStatus.Internal
interface KubernetesResourceReference : PsiReference {

  /**
   * Null when the reference can't name the Kubernetes resource it points to.
   */
  val resourceInfo: KubernetesResourceInfo?
}
