// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("TooltipsKt")

package com.intellij.ide

import com.intellij.openapi.util.text.HtmlChunk
import javax.swing.JComponent

/** Shows [chunk] as the component's tooltip. */
fun JComponent.setToolTipText(chunk: HtmlChunk) {
  toolTipText = "<html></html>"
}
