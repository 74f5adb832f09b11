package com.intellij.kubernetes.config

/** A CRD spec to load: a local path or a URL. */
data class SpecSource(var pathOrUrl: String? = null, var enabled: Boolean = true)
