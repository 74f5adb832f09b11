// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.eel.fs

import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.eel.provider.asNioPath
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission

/** The file system of an execution environment. */
interface EelFileSystemApi {
  /** Changes the attributes of a file as [options] say. */
  suspend fun changeAttributes(options: ChangeAttributesOptions)
}

/** The local machine's file system: POSIX permissions are set where the file system has them. */
internal object LocalEelFileSystemApi : EelFileSystemApi {
  override suspend fun changeAttributes(options: ChangeAttributesOptions) {
    val permissions = options.permissions ?: return
    val path = options.path.asNioPath()
    val set = PosixFilePermission.entries.filter { permissions.mask and (1L shl (8 - it.ordinal)) != 0L }.toSet()
    Files.setPosixFilePermissions(path, set)
  }
}

/** What to change of a file. */
class ChangeAttributesOptions internal constructor(val path: EelPath, val permissions: EelPosixFileInfoImpl.Permissions?)

class ChangeAttributesOptionsBuilder(private val path: EelPath) {
  private var permissions: EelPosixFileInfoImpl.Permissions? = null

  fun permissions(permissions: EelPosixFileInfoImpl.Permissions): ChangeAttributesOptionsBuilder = apply { this.permissions = permissions }

  fun build(): ChangeAttributesOptions = ChangeAttributesOptions(path, permissions)
}

object EelPosixFileInfoImpl {
  /** The owner and group ids of a file and its permission bits (rwxrwxrwx as 0777). */
  data class Permissions(val owner: Int, val group: Int, val mask: Long)
}
