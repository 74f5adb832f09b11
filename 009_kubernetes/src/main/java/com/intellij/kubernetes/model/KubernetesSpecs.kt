package com.intellij.kubernetes.model

/**
 * Kubernetes versions with an embedded OpenAPI spec at com/intellij/kubernetes/schemas/VERSION/openapi-2.0.json.
 */
val EMBEDDED_SPEC_VERSIONS: List<String> = listOf("1.30", "1.31")

/** The version used when the configured one has no embedded spec. */
const val DEFAULT_K8S_VERSION: String = "1.31"

/**
 * Embedded CRD specs as (name, version) pairs, at com/intellij/kubernetes/crd/NAME/VERSION/NAME.yaml.
 */
val EMBEDDED_CRD_SPECS: List<Pair<String, String>> = emptyList()

/** Specs of the plugin's own resource kinds (Kustomization), at api-spec/common/FILE. */
val INTERNAL_SPECS: List<String> = listOf("kustomization.json")
