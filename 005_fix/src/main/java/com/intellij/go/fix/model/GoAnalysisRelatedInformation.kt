/*
 * Holds a message with optional start and end positions; the start position is read from the JSON
 * key posn.
 */
package com.intellij.go.fix.model

import com.google.gson.annotations.SerializedName

internal class GoAnalysisRelatedInformation {
  @SerializedName("posn")
  internal var position: GoPosition? = null
  internal var end: GoPosition? = null
  var message: String = ""
}
