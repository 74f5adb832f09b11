// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm.impl

/** The arrangement of a project's tool windows, by id. */
class DesktopLayout(
  val infos: Map<String, WindowInfoImpl> = emptyMap(),
  val unifiedWeights: Map<String, Float> = emptyMap(),
) {
  fun getInfo(id: String): WindowInfoImpl? = infos[id]
}
