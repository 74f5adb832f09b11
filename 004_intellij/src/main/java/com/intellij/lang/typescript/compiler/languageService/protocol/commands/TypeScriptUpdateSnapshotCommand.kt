/*
 * Queued command named ideUpdateSnapshot with default-constructed args and a Unit result.
 * processResult ignores the response, and protocol support is LspSupportOnly built with true.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceResult

class TypeScriptUpdateSnapshotCommand : TypeScriptServiceQueueCommand<TypeScriptUpdateSnapshotCommandArgs, Unit>(
  "ideUpdateSnapshot",
  TypeScriptUpdateSnapshotCommandArgs()
) {
  override fun processResult(result: TypeScriptServiceResult) {
  }

  override fun getProtocolSupport(): ProtocolSupport {
    return TypeScriptServiceQueueCommand.LspSupportOnly(true)
  }
}
