package com.selradex.vgo

import com.intellij.openapi.module.Module
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.util.TimeZone

/**
 * Go module (go.mod) helpers.
 */
object VgoUtil {
  const val GO_MOD = "go.mod"
  private const val VENDOR = "vendor"

  /**
   * The directory of the go.mod that owns [file]: the nearest one above it, where a go.mod inside a vendor directory
   * does not count (vendored copies belong to the module that vendors them).
   */
  @JvmStatic
  fun findModuleRootSkippingVendor(module: Module?, file: VirtualFile): VirtualFile? {
    var dir: VirtualFile? = if (file.isDirectory) file else file.parent
    while (dir != null) {
      if (!isUnderVendor(dir) && dir.findChild(GO_MOD)?.isDirectory == false) return dir
      dir = dir.parent
    }
    return null
  }

  private fun isUnderVendor(dir: VirtualFile): Boolean {
    var d: VirtualFile? = dir
    while (d != null) {
      if (d.name == VENDOR && d.parent?.findChild(GO_MOD)?.isDirectory == false) return true
      d = d.parent
    }
    return false
  }

  /**
   * The folder go downloads modules to (`GOMODCACHE`, else `GOPATH/pkg/mod` with the first GOPATH entry, else
   * `~/go/pkg/mod`); null when it does not exist.
   */
  @JvmStatic
  fun getDependenciesRoot(project: Project, module: Module?): VirtualFile? {
    val cache = System.getenv("GOMODCACHE")?.takeIf { it.isNotBlank() }
                ?: ((System.getenv("GOPATH")?.split(java.io.File.pathSeparatorChar)?.firstOrNull { it.isNotBlank() }
                     ?: (System.getProperty("user.home") + "/go")) + "/pkg/mod")
    return LocalFileSystem.getInstance().findFileByPath(cache)
  }
}

private val CHINA_TIME_ZONES = setOf("Asia/Shanghai", "Asia/Chongqing", "Asia/Chungking", "Asia/Harbin", "Asia/Urumqi", "PRC")

/**
 * Whether go would reach the module proxy through its default address, which is out of reach from mainland China, so
 * GOPROXY has to point elsewhere: the automatic GOPROXY switch is on, GOPROXY is not set and the machine's time zone is
 * China's.
 */
fun needToPatchGoProxyInChina(project: Project): Boolean =
  !project.isDisposed &&
  AdvancedSettings.getBoolean(VgoIntegrationManager.GOPROXY_SETTING) &&
  System.getenv("GOPROXY").isNullOrBlank() &&
  TimeZone.getDefault().id in CHINA_TIME_ZONES
