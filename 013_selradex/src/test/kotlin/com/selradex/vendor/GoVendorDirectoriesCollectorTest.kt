package com.selradex.vendor

import com.selradex.vendor.workspaceModel.GoVendorDirectoryEntity
import com.selradex.vendor.workspaceModel.GoVendorWorkspaceFileIndexContributor
import com.intellij.ide.host.HostProject
import com.intellij.ide.host.PluginDescriptors
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.backend.observation.ActivityTracker
import com.intellij.platform.backend.workspace.workspaceModel
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileKind
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetData
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetRegistrar
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds

/**
 * Sets up two Go modules, one at the root and one under sub, each with a go.mod and a vendor
 * directory with modules.txt, plus a plain file named vendor under pkg. It opens the project and
 * waits for the registered activity trackers. It then checks that GoVendorDirectoriesCollector
 * reports both vendor directories for the single module, and that the workspace model holds an
 * entity for the root vendor. The file index contributor must register that entity's directory as
 * external source.
 */
class GoVendorDirectoriesCollectorTest {
  @Test
  fun `the vendor directories next to go mod files become entities of their module as the project opens`(@TempDir dir: Path) {
    // Both modules use the same go.mod and vendor layout.
    for (module in listOf(dir, dir.resolve("sub"))) {
      Files.createDirectories(module.resolve("vendor/example.com/lib"))
      Files.writeString(module.resolve("go.mod"), "module example.com/m\n\ngo 1.21\n")
      Files.writeString(module.resolve("vendor/modules.txt"), "# example.com/lib v1.0.0\n## explicit\nexample.com/lib\n")
    }
    Files.createDirectories(dir.resolve("pkg"))
    // This is a file rather than a directory, and it must not be collected.
    Files.writeString(dir.resolve("pkg/vendor"), "a file named vendor is no vendor directory\n")
    val project = HostProject(dir)
    val module = ModuleManager.getInstance(project).modules.single()

    // the host waits for the registered activity trackers before it takes the project as configured
    val trackers = PluginDescriptors.extensions("com.intellij.activityTracker").map { it as ActivityTracker }
    // withTimeout caps the wait at 60 seconds, so a tracker that never finishes fails the test.
    runBlocking { withTimeout(60.seconds) { trackers.forEach { it.awaitConfiguration(project) } } }

    val vendor = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("vendor"))!!
    val nested = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("sub/vendor"))!!
    assertEquals(setOf(vendor, nested), GoVendorDirectoriesCollector.getInstance(project).getVendorDirectories(module))
    val snapshot = project.workspaceModel.currentSnapshot
    // single picks the root vendor's entity by URL from among the entities.
    val entity = snapshot.entities(GoVendorDirectoryEntity::class.java).single { it.directory.url == vendor.url }
    val fileSets = mutableListOf<Pair<String, WorkspaceFileKind>>()
    // The registrar records each file set as a URL and kind pair and ignores excluded roots.
    GoVendorWorkspaceFileIndexContributor().registerFileSets(entity, object : WorkspaceFileSetRegistrar {
      override fun registerFileSet(root: VirtualFileUrl, kind: WorkspaceFileKind, entity: WorkspaceEntity, customData: WorkspaceFileSetData?) {
        fileSets.add(root.url to kind)
      }

      override fun registerExcludedRoot(excludedRoot: VirtualFileUrl, excludedFrom: WorkspaceFileKind, entity: WorkspaceEntity) {
      }
    }, snapshot)
    // Exactly one file set is expected: the vendor directory itself, as external source.
    assertEquals(listOf(vendor.url to WorkspaceFileKind.EXTERNAL_SOURCE), fileSets)
  }
}
