/*
 * Feeds vendor directory entities into the workspace file index. Each entity's directory is
 * registered as an external source file set tagged with module-or-library source root data. When
 * exclusion is enabled, the directory is also registered as an excluded content root owned by the
 * same entity.
 */
package com.selradex.vendor.workspaceModel

import com.selradex.log.logPath
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.util.application
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndexContributor
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileKind
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetRegistrar
import com.intellij.workspaceModel.core.fileIndex.impl.ModuleOrLibrarySourceRootData
import org.jetbrains.annotations.TestOnly

class GoVendorWorkspaceFileIndexContributor : WorkspaceFileIndexContributor<GoVendorDirectoryEntity> {
  override val entityClass: Class<GoVendorDirectoryEntity>
    get() = GoVendorDirectoryEntity::class.java

  override fun registerFileSets(entity: GoVendorDirectoryEntity, registrar: WorkspaceFileSetRegistrar, storage: EntityStorage) {
    LOG.debug("Registering Go vendor directory: ", logPath(entity.directory))
    registrar.registerFileSet(
      entity.directory, WorkspaceFileKind.EXTERNAL_SOURCE, entity, GoVendorModulesFileSetData()
    )
    if (ExcludeControl.enabled) {
      registrar.registerExcludedRoot(
        entity.directory,
        WorkspaceFileKind.CONTENT,
        entity
      )
    }
  }

  /**
   * This empty marker carries no data; only its type tags the file set as source root data.
   */
  private class GoVendorModulesFileSetData : ModuleOrLibrarySourceRootData

  /// Controls whether vendor directories are also registered as excluded content roots.
  ///
  /// The exclusion is always on outside of unit tests; tests have to enable it explicitly.
  internal object ExcludeControl {
    /**
     * The flag is volatile so that a value set by a test is visible to whichever thread later
     * reads enabled.
     */
    @Volatile
    private var enableInTests: Boolean = false
    internal val enabled: Boolean
      get() = !application.isUnitTestMode || enableInTests

    @JvmStatic
    @TestOnly
    fun enableExcludeTemporarily(disposable: Disposable) {
      enableInTests = true
      // The flag goes back to false when the disposable is disposed, so it stays enabled only for
      // that disposable's lifetime.
      Disposer.register(disposable) {
        enableInTests = false
      }
    }
  }
}
