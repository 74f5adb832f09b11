package com.selradex.inspections.modernizer

import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.util.Key

/**
 * The range a syntax-update quick fix marked in a file, with the document stamp it was marked at; the code vision lens
 * shows above it.
 */
class GoSyntaxUpdateMarkerState(val rangeMarker: RangeMarker, val modificationStamp: Long)

/** Holds the marker state on the PSI file. */
val GO_SYNTAX_UPDATE_STATE_KEY: Key<GoSyntaxUpdateMarkerState> = Key.create("go.syntax.update.state")
