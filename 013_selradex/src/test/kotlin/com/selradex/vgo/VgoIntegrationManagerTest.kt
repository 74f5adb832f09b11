/*
 * The first test turns on the go.modules.async.scheduler registry flag and opens a project with a
 * go.mod. After running startup activities it expects one standalone module entity with the module
 * path in the workspace model, the same module in VgoModulesRegistry, and a tracker from the
 * integration manager. The finally block turns the flag back off even if an assertion fails. The
 * second test checks that a go.mod under vendor/m counts as the root of its own module.
 */
package com.selradex.vgo

import com.selradex.vgo.project.VgoModulesRegistry
import com.selradex.vgo.project.workspaceModel.entities.VgoStandaloneModuleEntity
import com.intellij.ide.host.HostProject
import com.intellij.ide.host.runStartupActivities
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.backend.workspace.workspaceModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class VgoIntegrationManagerTest {
  @Test
  fun `opening a project with a go mod fills the modules registry and the workspace model through the async modules aware`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("go.mod"), "module example.com/m\n\ngo 1.21\n")
    // The flag is set before the project is created.
    Registry.get("go.modules.async.scheduler").setValue(true)
    try {
      val project = HostProject(dir)
      val module = ModuleManager.getInstance(project).modules.single()

      // Startup activities are run explicitly before the asserts.
      runStartupActivities(project)

      val entities = project.workspaceModel.currentSnapshot.entities(VgoStandaloneModuleEntity::class.java).toList()
      assertEquals(listOf("example.com/m"), entities.map { it.importPath })
      assertEquals(listOf("example.com/m"), VgoModulesRegistry.getInstance(project).getModules(module).map { it.importPath })
      assertNotNull(VgoIntegrationManager.getInstance(project).getTracker(module))
    }
    finally {
      Registry.get("go.modules.async.scheduler").setValue(false)
    }
  }

  @Test
  fun `a module checked out beneath a folder named vendor is its own module root`(@TempDir dir: Path) {
    val goMod = Files.writeString(Files.createDirectories(dir.resolve("vendor/m")).resolve("go.mod"), "module example.com/m\n")
    val file = LocalFileSystem.getInstance().findFileByNioFile(goMod)!!
    // The module root is the go.mod's own directory, not something above the vendor folder.
    assertEquals(file.parent, VgoUtil.findModuleRootSkippingVendor(null, file))
  }
}
