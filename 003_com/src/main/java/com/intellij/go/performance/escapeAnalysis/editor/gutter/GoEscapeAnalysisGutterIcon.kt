/*
 * Paints a rounded badge used as a gutter icon: a filled rounded rectangle in badgeBg, an optional
 * base icon recolored to labelColor, and the label text in that same color. Width and height are
 * computed on each request from the scaled padding, the optional icon and the measured label.
 * paintIcon uses those same getters, so the painted background matches the reported size. The
 * pixel constants are scaled once when the icon is built.
 */
package com.intellij.go.performance.escapeAnalysis.editor.gutter

import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventPresentation
import com.intellij.ui.JBColor
import com.intellij.util.IconUtil
import com.intellij.util.ui.ImageUtil
import com.intellij.util.ui.JBUI
import java.awt.Component
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import javax.swing.Icon

class GoEscapeAnalysisGutterIcon(
    baseIcon: Icon?,
    internal val label: String,
    internal val count: Int = 1,
    internal val badgeBg: JBColor = GoEscapeAnalysisEventPresentation.Other.gutterBadgeBg,
    internal val labelColor: JBColor = GoEscapeAnalysisEventPresentation.Other.gutterBadgeFg,
) : Icon {
    private val font = JBUI.Fonts.smallFont().deriveFont(Font.PLAIN)
    private val horizontalPadding = JBUI.scale(HORIZONTAL_PADDING_PX)
    private val verticalPadding = JBUI.scale(VERTICAL_PADDING_PX)
    private val iconTextGap = JBUI.scale(ICON_TEXT_GAP_PX)
    private val cornerArc = JBUI.scale(CORNER_ARC_PX)
    /**
     * The icon is recolored once here rather than on each paint.
     */
    private val colorizedIcon = baseIcon?.let { IconUtil.colorize(it, labelColor) }

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
        // Drawing happens on a copy so the hints and colors set here don't leak to the caller, and
        // the copy is disposed in finally.
        val g2 = g.create() as Graphics2D
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)

            // Round badge background
            g2.color = badgeBg
            g2.fillRoundRect(x, y, iconWidth, iconHeight, cornerArc, cornerArc)

            var textX = x + horizontalPadding

            // Icon
            if (colorizedIcon != null) {
                // This centers the icon vertically; a badge 20 high with a 16-high icon puts it 2
                // below the top.
                val iconY = y + (iconHeight - colorizedIcon.iconHeight) / 2
                colorizedIcon.paintIcon(c, g2, x + horizontalPadding, iconY)
                textX += colorizedIcon.iconWidth + iconTextGap
            }

            // Text
            g2.font = font
            g2.color = labelColor
            val fm = g2.fontMetrics
            // The text box is centered, then shifted down by the ascent, because drawString takes
            // a baseline.
            val textY = y + (iconHeight - fm.height) / 2 + fm.ascent
            g2.drawString(label, textX, textY)
        }
        finally {
            g2.dispose()
        }
    }

    override fun getIconWidth(): Int {
        // A 1x1 scratch image supplies font metrics, since no component graphics are available
        // here.
        val g2 = ImageUtil.createImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
        g2.font = font
        val fm = g2.fontMetrics
        val iconPartWidth = colorizedIcon?.let { it.iconWidth + iconTextGap } ?: 0
        // At scale 1, a 16-wide icon and 20-wide text give 4 + 18 + 20 + 4 = 46.
        return horizontalPadding + iconPartWidth + fm.stringWidth(label) + horizontalPadding
    }

    override fun getIconHeight(): Int {
        // Without an icon the default height is used, so at scale 1 the badge is 16 + 2 * 2 = 20
        // high.
        val contentHeight = colorizedIcon?.iconHeight ?: JBUI.scale(DEFAULT_ICON_HEIGHT_PX)
        return contentHeight + verticalPadding * 2
    }
}
