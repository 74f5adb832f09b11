/*
 * Groups in-memory overlay documents with the module root path they belong to.
 */
package com.selradex.analysis.cache

import java.nio.file.Path

internal data class GoOverlayInput(
    val moduleRootPath: Path,
    val documents: List<GoOverlayDocument>
)
