/*
 * Names the four text-attribute keys the annotator colours Kubernetes values with. Each key is
 * created once by its external name, and colour schemes refer to it by that name.
 */
package com.intellij.kubernetes.highlighting

import com.intellij.openapi.editor.colors.TextAttributesKey

/** The colours the values annotator gives Kubernetes values. */
enum class KubernetesAnnotatorColor(val textAttributeKey: TextAttributesKey) {
  NUMBER(TextAttributesKey.createTextAttributesKey("KUBERNETES_NUMBER")),
  BOOLEAN(TextAttributesKey.createTextAttributesKey("KUBERNETES_BOOLEAN")),
  ENUM(TextAttributesKey.createTextAttributesKey("KUBERNETES_ENUM")),
  GVK(TextAttributesKey.createTextAttributesKey("KUBERNETES_GVK")),
}
