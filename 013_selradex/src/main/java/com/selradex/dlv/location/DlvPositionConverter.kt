package com.selradex.dlv.location

import com.intellij.openapi.vfs.VirtualFile

/** Maps local files to the file paths the debuggee reports, and back. */
interface DlvPositionConverter {
  /** The debuggee's path of [localFile]; null when it has none. */
  fun toRemotePath(localFile: VirtualFile): String?

  /** The local file of the debuggee's [remotePath]; null when none matches. */
  fun toLocalFile(remotePath: String): VirtualFile?
}
