package com.intellij.kubernetes.model

import com.intellij.openapi.util.NlsSafe
import org.jetbrains.annotations.ApiStatus

/**
 * Provides meta information of a schema
 */
@ApiStatus.Internal
data class SchemaSpecInfo(@NlsSafe val title: String?,
                          @NlsSafe val version: String?,
                          val preserveUnknownFields: Boolean = false,
                          val isCrd: Boolean = false
)
