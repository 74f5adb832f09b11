/*
 * Serializable overlay whose string-to-string replacement map is stored under the serial name
 * Replace.
 */
package com.selradex.analysis.cache

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Suppress("SpellCheckingInspection")
@Serializable
internal data class GoOverlayFile(@SerialName("Replace") val replace: Map<String, String>)
