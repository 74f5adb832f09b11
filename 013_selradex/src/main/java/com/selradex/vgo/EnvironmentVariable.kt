/*
 * Holds one environment variable with its source; toString shows the value only after
 * GoEnvSanitizer.sanitize.
 */
package com.selradex.vgo

import com.selradex.log.GoEnvSanitizer

internal data class EnvironmentVariable(
    val name: String,
    val value: String,
    val source: EnvironmentVariableSource,
) {
    override fun toString(): String {
        return "$name=${GoEnvSanitizer.sanitize(name, value)} ($source)"
    }
}
