package com.selradex.analysis.cache

/**
 * Maps a target command path to the command path that replaces it.
 */
internal data class GoOverlayReplacement(
  val targetCommandPath: String,
  val replacementCommandPath: String,
)
