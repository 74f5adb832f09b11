package com.intellij.kubernetes.helm.model.spec

/** A field of a Helm file's schema (Chart.yaml, requirements.yaml): its name and description. */
data class Definition(val name: String, val description: String? = null)
