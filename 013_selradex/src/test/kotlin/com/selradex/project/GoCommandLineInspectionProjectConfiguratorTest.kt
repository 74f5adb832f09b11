package com.selradex.project

import com.intellij.ide.CommandLineInspectionProjectConfigurator
import com.intellij.ide.host.HostProject
import com.intellij.openapi.module.ModuleManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoCommandLineInspectionProjectConfiguratorTest {
  private fun configure(dir: Path): Pair<HostProject, List<String>> {
    val project = HostProject(dir)
    val messages = mutableListOf<String>()
    val context = object : CommandLineInspectionProjectConfigurator.ConfiguratorContext {
      override fun getLogger() = CommandLineInspectionProjectConfigurator.ProgressReporter { _, message -> messages.add(message) }
    }
    runBlocking { GoCommandLineInspectionProjectConfigurator().configureProjectAsync(project, context) }
    return project to messages
  }

  @Test
  fun `a project with a go module gets Go support and a project without Go files is left alone`(@TempDir dir: Path) {
    val goDir = Files.createDirectories(dir.resolve("go"))
    Files.writeString(goDir.resolve("go.mod"), "module example.com/m\n\ngo 1.21\n")
    Files.writeString(goDir.resolve("main.go"), "package main\n\nfunc main() {}\n")
    val (project, messages) = configure(goDir)
    assertEquals(listOf("GoCommandLineInspectionProjectConfigurator started"), messages)
    assertTrue(GoModuleSettings.getInstance(ModuleManager.getInstance(project).modules.single()).isGoSupportEnabled)

    val (plain, skipped) = configure(Files.createDirectories(dir.resolve("plain")))
    assertEquals("Skipping Go project configuration (no Go files)", skipped.last())
    assertFalse(GoModuleSettings.getInstance(ModuleManager.getInstance(plain).modules.single()).isGoSupportEnabled)
  }
}
