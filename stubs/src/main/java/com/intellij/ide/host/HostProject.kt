// Stand-in for the host IDE platform: a project opened on a folder.
package com.intellij.ide.host

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

class HostProject(dir: Path) : ComponentContainer("project"), Project {
  private val root = dir.toAbsolutePath().normalize()

  init {
    com.intellij.openapi.project.ProjectLocator.getInstance().projectOpened(this)
  }

  override fun getName(): String = root.fileName?.toString() ?: root.toString()

  override fun getBasePath(): String = root.toString()

  override fun getBaseDir(): VirtualFile? = LocalFileSystem.getInstance().findFileByNioFile(root)

  override fun getLocationHash(): String = name + Integer.toHexString(root.hashCode())

  override fun isOpen(): Boolean = !isDisposed

  /**
   * This is true from construction until disposal, with no separate initialization phase such as
   * the platform's project has.
   */
  override fun isInitialized(): Boolean = !isDisposed

  override fun toString(): String = "Project($root)"
}
