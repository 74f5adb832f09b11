/*
 * Defines text attribute keys for pod status inlays (error, success, other), each name built from
 * a shared prefix, for example KUBERNETES_POD_STATUS_ERROR, plus one key for invisible inlay
 * buttons.
 */
package com.intellij.kubernetes.inlays

import com.intellij.openapi.editor.colors.TextAttributesKey

object KubernetesInlayKeys {

  private const val NAME_PREFIX = "KUBERNETES_POD_STATUS_"

  val ERROR = TextAttributesKey.createTextAttributesKey(podStatusKeyName("ERROR"))
  val SUCCESS = TextAttributesKey.createTextAttributesKey(podStatusKeyName("SUCCESS"))
  val OTHER = TextAttributesKey.createTextAttributesKey(podStatusKeyName("OTHER"))

  val INVISIBLE_INLAY_BUTTON: TextAttributesKey = TextAttributesKey.createTextAttributesKey("INVISIBLE_INLAY_BUTTON")

  private fun podStatusKeyName(suffix: String): String = "$NAME_PREFIX$suffix"
}
