package com.intellij.go.performance

import com.selradex.ShapeIcon
import java.awt.Color
import javax.swing.Icon

/** Icons of the Go performance tools: plain placeholder shapes. */
object GOPerformanceIcons {
  @JvmField val ProfilerGo: Icon = ShapeIcon(Color(0x00ADD8), ShapeIcon.Shape.DIAMOND, 13)
}
