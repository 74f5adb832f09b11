package com.intellij.kubernetes.ui.intentions

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.modcommand.ModCommandAction

/** Marks a YAML file as not a Kubernetes file, so Kubernetes inspections leave it alone. */
class MarkAsNonK8sFileModCommandAction : ModCommandAction {
  override fun getFamilyName(): String = KubernetesBundle.message("MarkAsNonK8sFileModCommandAction.family.name")
}
