package com.intellij.go.performance.profiler.viewer

import com.intellij.go.performance.profiler.GoProfilerViewerTab
import com.intellij.go.performance.profiler.parser.Profile
import com.intellij.go.performance.profiler.parser.getSampleName
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The tab of an opened profile; it lists the profile's sample types and remembers which viewer
 * tab is shown ([currentViewerTab], the flame graph at first).
 */
class GoProfilerDataComponent(val project: Project, val profile: Profile) : JPanel(BorderLayout()) {
  var currentViewerTab: GoProfilerViewerTab? = GoProfilerViewerTab.FLAME_GRAPH

  init {
    val names = profile.sampleTypes.indices.joinToString("<br>") { profile.getSampleName(it) }
    add(JLabel("<html>$names</html>"), BorderLayout.NORTH)
  }
}
