// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("WorkspaceModels")

package com.intellij.platform.backend.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager

val Project.workspaceModel: WorkspaceModel get() = WorkspaceModel.getInstance(this)

fun VirtualFile.toVirtualFileUrl(virtualFileManager: VirtualFileUrlManager): VirtualFileUrl = virtualFileManager.getOrCreateFromUrl(url)

/** The local file of this URL; null when there is none. */
val VirtualFileUrl.virtualFile: VirtualFile? get() = VirtualFileManager.getInstance().findFileByUrl(url)

/** Whether model changes are followed as flows of new entities (registry key ide.workspace.model.reactive.api). */
fun useReactiveWorkspaceModelApi(): Boolean = Registry.`is`("ide.workspace.model.reactive.api", false)
