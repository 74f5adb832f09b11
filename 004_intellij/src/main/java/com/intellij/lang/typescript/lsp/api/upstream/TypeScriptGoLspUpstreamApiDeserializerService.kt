package com.intellij.lang.typescript.lsp.api.upstream

import com.google.gson.JsonArray
import com.intellij.javascript.types.TSTypeFlags
import com.intellij.lang.typescript.tsc.gen.TsGoUpstreamCheckerContext
import com.intellij.lang.typescript.tsc.gen.TypeImpl
import com.intellij.lang.typescript.tsc.gen.TypeObjectProperty
import com.intellij.lang.typescript.tsc.gen.TypeObjectPropertyDataMap
import kotlinx.coroutines.coroutineScope

private suspend fun TypeScriptGoLspUpstreamApiDeserializerService.deserializeObjectProperties(
  propertiesArr: JsonArray?,
  callSignaturesArr: JsonArray?,
  constructSignaturesArr: JsonArray?,
  checkerContext: TsGoUpstreamCheckerContext,
): TypeImpl = coroutineScope {
  // A null array yields an empty list, and elements that convert to null are dropped.
  val properties = propertiesArr?.mapNotNull { convertSymbol(it.asJsonObject, checkerContext) } ?: mutableListOf()
  val callSignatures = callSignaturesArr?.mapNotNull { convertSignature(it.asJsonObject, checkerContext) } ?: mutableListOf()
  val constructSignatures = constructSignaturesArr?.mapNotNull { convertSignature(it.asJsonObject, checkerContext) } ?: mutableListOf()
  val map = TypeObjectPropertyDataMap()
  // The type is always flagged as an object, with no index infos, whatever the input arrays hold.
  map.update(5) {
    set(TypeObjectProperty.flags, TSTypeFlags.Object.toInt())
    set(TypeObjectProperty.properties, properties)
    set(TypeObjectProperty.callSignatures, callSignatures)
    set(TypeObjectProperty.constructSignatures, constructSignatures)
    set(TypeObjectProperty.indexInfos, mutableListOf())
  }
  TypeImpl(map)
}
