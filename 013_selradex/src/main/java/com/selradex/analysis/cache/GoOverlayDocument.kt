package com.selradex.analysis.cache

import java.nio.file.Path

/**
 * An in-memory source file.
 *
 * @property targetPath path of the source file,
 * @property targetCommandPath the command-line path of that file,
 * @property text the current in-memory file content.
 */
internal data class GoOverlayDocument(
    val targetPath: Path,
    val targetCommandPath: String,
    val text: String
)
