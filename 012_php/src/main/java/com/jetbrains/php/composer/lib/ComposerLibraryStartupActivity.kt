package com.jetbrains.php.composer.lib

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.php.composer.actions.update.ComposerAvailablePackageVersionsService
import com.jetbrains.php.composer.actions.update.ComposerConfigFileListener
import com.jetbrains.php.composer.actions.update.ComposerInstalledPackagesService
import com.jetbrains.php.composer.configData.ComposerConfigManager
import com.jetbrains.php.composer.json.ComposerInstallNotifier

/**
 * The listeners of one config: its library roots, its installed and required packages, and the
 * install notifier. A null context stands for the main config; a closed project has none.
 */
fun getConfigListeners(project: Project, context: VirtualFile?): Collection<ComposerConfigFileListener> {
  if (project.isDisposed) return emptyList()
  val config = context ?: ComposerConfigManager.getInstance(project).mainConfig ?: return emptyList()
  return listOfNotNull(
    ComposerLibraryServiceFactory.getInstance(project, config),
    ComposerInstalledPackagesService.getInstance(project, config),
    ComposerAvailablePackageVersionsService.getInstance(project, config),
    ComposerInstallNotifier.getInstance(project),
  )
}
