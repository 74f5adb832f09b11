/*
 * Exposes the escape analysis icons as static fields so tooltip markup can name them by class and
 * field.
 */
package com.selradex.icons

import com.selradex.GoIcons
import com.selradex.ShapeIcon
import java.awt.Color
import javax.swing.Icon

/**
 * Escape analysis event icons that tooltip markup names by field (`<icon src='com.selradex.icons.GoEscapeAnalysisEventIcons.ESCAPE'/>`).
 */
object GoEscapeAnalysisEventIcons {
  /**
   * These reuse the shared GoIcons instances.
   */
  @JvmField val ESCAPE: Icon = GoIcons.ESCAPE_ANALYSIS_ESCAPE
  @JvmField val LEAK: Icon = GoIcons.ESCAPE_ANALYSIS_LEAK
  @JvmField val INLINED: Icon = GoIcons.ESCAPE_ANALYSIS_INLINED
  @JvmField val CAN_INLINE: Icon = GoIcons.ESCAPE_ANALYSIS_CAN_INLINE
  @JvmField val OTHER: Icon = GoIcons.ESCAPE_ANALYSIS_OTHER
  /**
   * HINT alone is built here, as a circle shape in a fixed colour.
   */
  @JvmField val HINT: Icon = ShapeIcon(Color(0xE0A030), ShapeIcon.Shape.CIRCLE)
}
