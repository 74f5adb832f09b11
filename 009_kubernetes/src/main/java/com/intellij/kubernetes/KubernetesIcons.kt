/*
 * Supplies three icons, each painting a 12×12 square of one colour inset by 2 pixels inside a
 * 16×16 area.
 */
package com.intellij.kubernetes

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/** The plugin's icons: plain 16×16 placeholders, one colour each. */
object KubernetesIcons {
  @JvmField val Kubernetes_Y: Icon = PlaceholderIcon(Color(0x32, 0x6C, 0xE5))
  @JvmField val Succeeded: Icon = PlaceholderIcon(Color(0x59, 0xA8, 0x69))
  @JvmField val Failed: Icon = PlaceholderIcon(Color(0xDB, 0x58, 0x60))

  /**
   * The component is ignored; only the colour differs between instances.
   */
  private class PlaceholderIcon(private val color: Color) : Icon {
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      g.color = color
      // The 2-pixel inset on each side centres the square: 2 + 12 + 2 = 16.
      g.fillRect(x + 2, y + 2, 12, 12)
    }

    override fun getIconWidth(): Int = 16
    override fun getIconHeight(): Int = 16
  }
}
