package com.intellij.lang.typescript.lsp.api.upstream

import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetTypePropertiesCommand
import com.intellij.lang.typescript.tsc.gen.TsGoUpstreamCheckerContext

internal class TypeScriptGoUpstreamApiClientImplRequestApi(
  private val command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, out Any>?,
  private val impl: TypeScriptGoUpstreamApiClientImpl
) {
  suspend operator fun invoke(): JsonObject {
    // Only a TypeScriptGetTypePropertiesCommand carrying a TsGoUpstreamCheckerContext is accepted;
    // any other command or context fails the cast with an exception.
    val ctx = (command as TypeScriptGetTypePropertiesCommand).arguments
      .checkerContext as TsGoUpstreamCheckerContext
    val jsonObject = JsonObject()
    val properties = impl.getPropertiesOfType(
      ctx.snapshotId, ctx.projectId,
      (command as TypeScriptGetTypePropertiesCommand).arguments.typeId as String
    )
    // Each query result is added only when non-null, so a missing member means no data from that
    // query.
    if (properties != null) {
      jsonObject.add("_properties", properties)
    }
    // Call and construct signatures are fetched in two separate requests, both using the same
    // snapshot and project as the properties query.
    val callSignatures = impl.getSignaturesOfType(
      ctx.snapshotId, ctx.projectId,
      (command as TypeScriptGetTypePropertiesCommand).arguments.typeId as String,
      TypeScriptGoUpstreamApiClientImpl.SignatureKind.Call
    )
    if (callSignatures != null) {
      jsonObject.add("_callSignatures", callSignatures)
    }
    val constructSignatures = impl.getSignaturesOfType(
      ctx.snapshotId, ctx.projectId,
      (command as TypeScriptGetTypePropertiesCommand).arguments.typeId as String,
      TypeScriptGoUpstreamApiClientImpl.SignatureKind.Construct
    )
    if (constructSignatures != null) {
      jsonObject.add("_constructSignatures", constructSignatures)
    }
    // The snapshot and project ids are always echoed back so follow-up queries can target the same
    // snapshot.
    jsonObject.addProperty("_snapshotId", ctx.snapshotId)
    jsonObject.addProperty("_projectId", ctx.projectId)
    return jsonObject
  }
}
