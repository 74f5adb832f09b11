/*
 * Reference from a resource's own object name scalar to itself, resolving immediately to that
 * scalar over its full text and carrying optional resource info.
 */
package com.intellij.kubernetes.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.yaml.psi.YAMLScalar

@ApiStatus.Internal
class KubernetesResourceSelfReference(objectNameValue: YAMLScalar, override val resourceInfo: KubernetesResourceInfo?)
  : PsiReferenceBase.Immediate<YAMLScalar>(objectNameValue, TextRange(0, objectNameValue.textLength), objectNameValue), KubernetesResourceReference
