package com.selradex.vendor

import com.selradex.vendor.workspaceModel.GoVendorDirectoryEntity
import com.selradex.vendor.workspaceModel.GoVendorWorkspaceFileIndexContributor
import com.intellij.ide.host.HostProject
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.vfs.LocalFileSystem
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

class GoVendorDirectoriesCollectorTest {
  @Test
  fun `the vendor directory next to a go mod becomes an entity of its module that is indexed as library sources`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("go.mod"), "module example.com/m\n\ngo 1.21\n")
    Files.createDirectories(dir.resolve("vendor/example.com/lib"))
    Files.writeString(dir.resolve("vendor/modules.txt"), "# example.com/lib v1.0.0\n## explicit\nexample.com/lib\n")
    Files.createDirectories(dir.resolve("pkg"))
    Files.writeString(dir.resolve("pkg/vendor"), "a file named vendor is no vendor directory\n")
    val project = HostProject(dir)
    val module = ModuleManager.getInstance(project).modules.single()
    val collector = GoVendorDirectoriesCollector.getInstance(project)

    collector.requestVendorDirectoriesRecalculation()
    runBlocking { withTimeout(60.seconds) { collector.awaitRecalculation() } }

    val vendor = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("vendor"))!!
    assertEquals(setOf(vendor), collector.getVendorDirectories(module))
    val snapshot = project.workspaceModel.currentSnapshot
    val entity = snapshot.entities(GoVendorDirectoryEntity::class.java).single()
    val fileSets = mutableListOf<Pair<String, WorkspaceFileKind>>()
    GoVendorWorkspaceFileIndexContributor().registerFileSets(entity, object : WorkspaceFileSetRegistrar {
      override fun registerFileSet(root: VirtualFileUrl, kind: WorkspaceFileKind, entity: WorkspaceEntity, customData: WorkspaceFileSetData?) {
        fileSets.add(root.url to kind)
      }

      override fun registerExcludedRoot(excludedRoot: VirtualFileUrl, excludedFrom: WorkspaceFileKind, entity: WorkspaceEntity) {
      }
    }, snapshot)
    assertEquals(listOf(vendor.url to WorkspaceFileKind.EXTERNAL_SOURCE), fileSets)
  }
}
