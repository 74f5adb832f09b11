// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.codeVision

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.event.MouseEvent

/** Where a code vision lens is placed relative to its range. */
enum class CodeVisionAnchorKind { Top, Right, EmptySpace, Default }

/** One lens a code vision provider shows. */
abstract class CodeVisionEntry(val providerId: String, val icon: javax.swing.Icon?, val longPresentation: String) : UserDataHolderBase()

/** Orders a provider's lenses before or after another provider's. */
sealed class CodeVisionRelativeOrdering {
  class CodeVisionRelativeOrderingBefore(val id: String) : CodeVisionRelativeOrdering()
  class CodeVisionRelativeOrderingAfter(val id: String) : CodeVisionRelativeOrdering()
}

/** The mouse event of a click on a lens. */
val codeVisionEntryMouseEventKey: Key<MouseEvent> = Key.create("code.vision.entry.mouse.event")
