package com.intellij.lang.typescript.lsp.api.upstream

import com.google.gson.JsonObject

internal class TypeScriptGoUpstreamApiClientImplGetLatestSnapshot(private val impl: TypeScriptGoUpstreamApiClientImpl) {
  suspend operator fun invoke(): Snapshot {
    val response: JsonObject = impl.sendRequestAndAwaitResponse(
      "updateSnapshot",
      emptyMap<String, Any>()
    )

    // The snapshot id and project list come from the "result" member of the reply to the
    // "updateSnapshot" request, sent with no parameters.
    val result = response["result"].asJsonObject

    // The LSP file state is read after the response arrives, so the snapshot carries the file
    // state current at that point.
    val lspFiles = impl.lspFilesState.get()

    return Snapshot(
      lspFiles,
      result["snapshot"].asString,
      result["projects"].asJsonArray.map { TsGoProject(it.asJsonObject["id"].asString, it.asJsonObject["configFileName"].asString) },
    )
  }
}
