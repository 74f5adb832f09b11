/*
 * Bumps a modification count whenever any file's property changes or any file is moved, so values
 * cached against this tracker are recomputed after such events; content edits, creations and
 * deletions leave the count unchanged.
 */
package com.selradex.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileMoveEvent
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import com.intellij.openapi.vfs.impl.BulkVirtualFileListenerAdapter

internal class GoVfsModificationTracker(project: Project, parent: Disposable) : SimpleModificationTracker() {
  init {
    // The connection is tied to parent, so events stop reaching the tracker once parent is
    // disposed.
    project.messageBus.connect(parent).subscribe(VirtualFileManager.VFS_CHANGES, BulkVirtualFileListenerAdapter(VfsListener()))
  }

  private inner class VfsListener : VirtualFileListener {
    override fun propertyChanged(event: VirtualFilePropertyEvent) {
      incModificationCount()
    }

    override fun fileMoved(event: VirtualFileMoveEvent) {
      incModificationCount()
    }
  }
}
