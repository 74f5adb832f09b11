// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.eel.provider.utils

import java.nio.file.attribute.PosixFilePermission

object EelPathTransfer {
  /** The permission bits of [permissions]: rwxrwxrwx as 0777 (owner read is 0400). */
  @JvmStatic
  fun convertPosixPermissionsToMask(permissions: Set<PosixFilePermission>): Long =
    permissions.fold(0L) { mask, permission -> mask or (1L shl (8 - permission.ordinal)) }
}
