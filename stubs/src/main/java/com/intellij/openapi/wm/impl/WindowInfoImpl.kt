// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.wm.ToolWindowAnchor

/** Where a tool window sits in the frame: its side and its place among the windows of that side. */
class WindowInfoImpl {
  var id: String? = null
  var anchor: ToolWindowAnchor = ToolWindowAnchor.LEFT
  var order: Int = -1
}
