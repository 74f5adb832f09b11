package com.intellij.kubernetes.view.ui.actions

/** The resource selected in the services view, by kind, name and namespace, as the front end sends it. */
data class SelectedKubernetesResource(val kind: String, val name: String, val namespace: String?)
