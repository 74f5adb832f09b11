/*
 * Turns JSON objects from the TypeScript Go LSP API into Type and Symbol objects through the
 * evaluation support's deserializer. For types and object properties, it reads the checker and
 * project ids from the JSON and gets a checker context for them from a shared registry. Repeated
 * payloads for the same ids and support therefore reuse one live context. Symbols are deserialized
 * against the context the caller passes in.
 */
package com.intellij.lang.typescript.lsp.api.proxy

import com.google.gson.JsonObject
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeScriptGoLspProxyCheckerContext
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import kotlinx.coroutines.CoroutineScope

class TypeScriptGoLspProxyApiDeserializerService(
  cs: CoroutineScope,
  client: TypeScriptGoLspApiService.TypeScriptGoApiClient
) : TypeScriptGoLspApiService.TypeScriptGoLspApiDeserializerService {

  private val contextRegistry = TypeScriptGoLspProxyCheckerContextRegistry(cs, client)

  override fun deserializeType(
    typeObj: JsonObject,
    typeEvalSupport: TypeScriptServiceEvaluationSupportBase
  ): Type? {
    val context = buildContext(typeObj, typeEvalSupport)
    // The safe cast yields null when the deserialized object is not a Type, so callers must handle
    // a null result.
    return typeEvalSupport.deserializeTscObjectTsOneToSixAndFork(typeObj, context) as? Type
  }

  override fun deserializeObjectProperties(
    propertiesObj: JsonObject,
    typeEvalSupport: TypeScriptServiceEvaluationSupportBase
  ): Type {
    val context = buildContext(propertiesObj, typeEvalSupport)
    // Unlike deserializeType, this cast throws ClassCastException if the result is not a Type.
    return typeEvalSupport.deserializeTscObjectTsOneToSixAndFork(propertiesObj, context) as Type
  }

  override fun deserializeSymbol(
    symbolObj: JsonObject,
    checkerContext: TypeScriptServerTypeCheckerContext
  ): Symbol {
    // No registry lookup happens here, because the caller's context already carries the evaluation
    // support.
    return checkerContext.typeEvaluationSupport.deserializeTscObjectTsOneToSixAndFork(symbolObj, checkerContext) as Symbol
  }

  private fun buildContext(
    obj: JsonObject,
    typeEvalSupport: TypeScriptServiceEvaluationSupportBase
  ): TypeScriptGoLspProxyCheckerContext {
    // Both ids must be present as numbers: a missing member comes back null from Gson and asInt
    // then throws.
    return contextRegistry.getOrCreate(
      ideTypeCheckerId = obj["ideTypeCheckerId"].asInt,
      ideProjectId = obj["ideProjectId"].asInt,
      typeEvaluationSupport = typeEvalSupport
    )
  }

}
