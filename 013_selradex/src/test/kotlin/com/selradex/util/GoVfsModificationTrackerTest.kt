/*
 * Pushes VFS change events straight into the project's VFS_CHANGES topic through a sync publisher
 * and watches GoVfsModificationTracker's count. A content change leaves the count as it is, while
 * a name change and a move each add one. Once the tracker's parent disposable is disposed, further
 * events leave the count unchanged.
 */
package com.selradex.util

import com.intellij.ide.host.HostProject
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoVfsModificationTrackerTest {
  @Test
  fun `renames and moves count as modifications, content edits do not, and nothing counts once disposed`(@TempDir dir: Path) {
    val project = HostProject(dir)
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("a.go"), "package a\n"))!!
    // The tracker is tied to this disposable, and disposing it later ends the counting.
    val parent = Disposer.newDisposable()
    val tracker = GoVfsModificationTracker(project, parent)
    val publisher = project.messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
    // Counts are compared with this starting value rather than with zero.
    val start = tracker.modificationCount

    publisher.after(listOf(VFileContentChangeEvent(null, file)))
    assertEquals(start, tracker.modificationCount)
    // Two events in one batch raise the count by two. The move counts even though the source and
    // target parent are the same.
    publisher.after(listOf(VFilePropertyChangeEvent(null, file, "name", "a.go", "b.go"), VFileMoveEvent(null, file, file.parent, file.parent)))
    assertEquals(start + 2, tracker.modificationCount)

    Disposer.dispose(parent)
    // This rename comes after disposal, so it must not be counted.
    publisher.after(listOf(VFilePropertyChangeEvent(null, file, "name", "b.go", "c.go")))
    assertEquals(start + 2, tracker.modificationCount)
  }
}
