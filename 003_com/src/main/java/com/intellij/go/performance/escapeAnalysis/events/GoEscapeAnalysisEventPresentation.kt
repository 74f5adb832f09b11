/*
 * Gives each kind of escape-analysis event its look: a text color, highlight and hover
 * backgrounds, gutter badge colors, a base icon and an icon source string for tooltips. Every
 * color is a JBColor pair, the first value for light themes and the second for dark. Each kind is
 * a data object of a sealed interface, so a when over them can be exhaustive. CanInline and
 * MovedToHeap reuse another kind's values through Kotlin class delegation.
 */
package com.intellij.go.performance.escapeAnalysis.events

import com.selradex.GoIcons
import com.intellij.ui.JBColor
import com.intellij.util.IconUtil
import java.awt.Color
import javax.swing.Icon

@Suppress("unused")
sealed interface GoEscapeAnalysisEventPresentation {
  /**
   * Main accent color; the kinds that define their own colors also use it as gutterBadgeFg and
   * iconColor.
   */
  val color: JBColor

  val highlightBg: JBColor
  val highlightHoverBg: JBColor

  val gutterBadgeBg: JBColor
  val gutterBadgeFg: JBColor

  val iconColor: JBColor
  val baseIcon: Icon
  /**
   * Tints baseIcon with the given color, or with iconColor by default; baseIcon is read from the
   * object that runs this method, which matters for the delegation below.
   */
  fun colorizedIcon(color: Color = iconColor): Icon = IconUtil.colorize(baseIcon, color)
  val gutterIcon get() = baseIcon

  val tooltipIconSrc: String

  data object Other : GoEscapeAnalysisEventPresentation {
    override val color = JBColor(0x73767C, 0x9FA2A8)
    override val highlightBg = JBColor(0xDDDFE4, 0x2B2D30)
    override val highlightHoverBg = JBColor(0xB5B7BD, 0x5F6269)
    override val gutterBadgeBg = JBColor(0xDDDFE4, 0x2B2D30)
    override val gutterBadgeFg = color

    override val baseIcon = GoIcons.ESCAPE_ANALYSIS_OTHER
    override val iconColor = color
    override val tooltipIconSrc = "com.selradex.icons.GoEscapeAnalysisEventIcons.OTHER"
  }

  data object InliningCall : GoEscapeAnalysisEventPresentation {
    override val color = JBColor(0x31827B, 0x6AAEA6)
    override val highlightBg = JBColor(0xCDE4E0, 0x1E3635)
    override val highlightHoverBg = JBColor(0x8CC1BA, 0x2A6C67)
    override val gutterBadgeBg = JBColor(0xCDE4E0, 0x1E3635)
    override val gutterBadgeFg = color

    override val baseIcon = GoIcons.ESCAPE_ANALYSIS_INLINED
    override val iconColor = color
    override val tooltipIconSrc = "com.selradex.icons.GoEscapeAnalysisEventIcons.INLINED"
  }

  /**
   * Delegation forwards every member, including colorizedIcon and gutterIcon, to InliningCall,
   * whose versions read InliningCall's own baseIcon; overriding them here makes both use the
   * can-inline icon while the colors stay shared.
   */
  data object CanInline : GoEscapeAnalysisEventPresentation by InliningCall {
    override val baseIcon = GoIcons.ESCAPE_ANALYSIS_CAN_INLINE
    override fun colorizedIcon(color: Color): Icon = IconUtil.colorize(baseIcon, color)
    override val gutterIcon get() = baseIcon
    override val tooltipIconSrc = "com.selradex.icons.GoEscapeAnalysisEventIcons.CAN_INLINE"
  }

  data object LeakParam : GoEscapeAnalysisEventPresentation {
    override val color = JBColor(0x8060DB, 0xA894F6)
    override val highlightBg = JBColor(0xE2DBFC, 0x3A2D5F)
    override val highlightHoverBg = JBColor(0xBBACF9, 0x6C4EBB)
    override val gutterBadgeBg = JBColor(0xEDE8FD, 0x261E3C)
    override val gutterBadgeFg = color

    override val baseIcon = GoIcons.ESCAPE_ANALYSIS_LEAK
    override val iconColor = color
    override val tooltipIconSrc = "com.selradex.icons.GoEscapeAnalysisEventIcons.LEAK"
  }

  /**
   * Looks the same as EscapeToHeap in every member, since nothing is overridden.
   */
  data object MovedToHeap : GoEscapeAnalysisEventPresentation by EscapeToHeap
  data object EscapeToHeap : GoEscapeAnalysisEventPresentation {
    override val color = JBColor(0x3871E1, 0x71A1FE)
    override val highlightBg = JBColor(0xD0DFFE, 0x233558)
    override val highlightHoverBg = JBColor(0x92B7FF, 0x2F5EB9)
    override val gutterBadgeBg = JBColor(0xD0DFFE, 0x233558)
    override val gutterBadgeFg = color

    override val baseIcon = GoIcons.ESCAPE_ANALYSIS_ESCAPE
    override val iconColor get() = color
    override val tooltipIconSrc = "com.selradex.icons.GoEscapeAnalysisEventIcons.ESCAPE"
  }
}
