/*
 * Checks that the struct optimization state metric reports whether the GoStructLayout inspection
 * is enabled in the project's current profile. It is true by default and false once the tool is
 * disabled. reported() requires exactly one metric holding exactly one data entry.
 */
package com.intellij.go.performance.structOptimization.statistics

import com.intellij.ide.host.HostProject
import com.intellij.profile.codeInspection.InspectionProfileManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoStructOptimizationStateCollectorTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `the state metric follows whether the struct layout inspection is on`() {
    val project = HostProject(dir)
    try {
      val collector = GoStructOptimizationStateCollector()
      fun reported() = collector.getMetrics(project).single().data.single().data
      assertEquals(true, reported())
      InspectionProfileManager.getInstance(project).currentProfile.getToolsOrNull("GoStructLayout", project)!!.isEnabled = false
      assertEquals(false, reported())
    }
    finally {
      project.dispose()
    }
  }
}
