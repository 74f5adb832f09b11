/*
 * Queued command named ideGetSnapshotProjects with default-constructed args. Its result is the
 * response body when that body is a JSON object and null otherwise, and its protocol support is
 * UniversalSupport built with true.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.google.gson.JsonObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceResult

class TypeScriptGetSnapshotProjectsCommand : TypeScriptServiceQueueCommand<TypeScriptGetSnapshotProjectsCommandArgs, JsonObject?>(
  "ideGetSnapshotProjects",
  TypeScriptGetSnapshotProjectsCommandArgs()) {
  override fun processResult(result: TypeScriptServiceResult): JsonObject? {
    return result.body as? JsonObject
  }

  override fun getProtocolSupport(): ProtocolSupport {
    return TypeScriptServiceQueueCommand.UniversalSupport(true)
  }
}
