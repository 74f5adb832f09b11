package com.intellij.lang.typescript.tsc.refreshable

import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceResult
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.gen.TsGoUpstreamCheckerContext
import com.intellij.lang.typescript.tsc.gen.TsOneToSixAndTsGoForkCheckerContext
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import com.intellij.lang.typescript.tsc.gen.ideTypeCheckerContext
import com.intellij.openapi.progress.runBlockingMaybeCancellable

/**
 * A handle to a compiler type. The type stays valid while its checker context is current; once the service
 * moved on, [refresh] asks [reload] for the same type in the current context.
 */
class TscRefreshableType<out T : Type>(
  value: T,
  private val reload: ((T) -> T?)? = null,
) {
  @Volatile
  private var myValue: T = value

  val value: T get() = myValue

  val ideTypeCheckerContext: TypeScriptServerTypeCheckerContext get() = myValue.ideTypeCheckerContext

  val symbol: Symbol? get() = myValue.symbol

  val aliasSymbol: Symbol? get() = myValue.aliasSymbol

  /** Fetches the type again; false when there is no way to, or the service no longer knows it. */
  fun refresh(): Boolean {
    val reloaded = reload?.invoke(myValue) ?: return false
    myValue = reloaded
    return true
  }

  /** Types selected from the value, in their order, or null when it has none. */
  fun <R : Type> tryGetTypesOrdered(selector: (T) -> List<R>?): List<R>? = selector(myValue)

  /** The named property's symbol, or null when the type has no such property. */
  fun getTypeProperty(name: String): Symbol? {
    @Suppress("UNCHECKED_CAST")
    val properties = myValue.data[com.intellij.lang.typescript.tsc.gen.TypeObjectProperty.properties] as? List<Symbol> ?: return null
    return properties.firstOrNull { it.escapedName == name }
  }

  /**
   * Asks the checker whether each type is assignable to the other; null when the types live in different
   * checkers or the service gives no answer.
   */
  fun isTypeMutuallyAssignableTo(other: TscRefreshableType<*>): Boolean? {
    val context = ideTypeCheckerContext
    val otherContext = other.ideTypeCheckerContext
    val args = when {
      context is TsOneToSixAndTsGoForkCheckerContext && otherContext is TsOneToSixAndTsGoForkCheckerContext
      && context.ideProjectId == otherContext.ideProjectId && context.ideTypeCheckerId == otherContext.ideTypeCheckerId ->
        MutuallyAssignableArgs(context.ideTypeCheckerId, context.ideProjectId, null, null, myValue.idStr, other.value.idStr)
      context is TsGoUpstreamCheckerContext && otherContext is TsGoUpstreamCheckerContext
      && context.snapshotId == otherContext.snapshotId && context.projectId == otherContext.projectId ->
        MutuallyAssignableArgs(null, null, context.snapshotId, context.projectId, myValue.idStr, other.value.idStr)
      else -> return null
    }
    return runBlockingMaybeCancellable {
      context.typeEvaluationSupport.executeCommandOnRequestQueue(AreTypesMutuallyAssignableCommand(args))
    }
  }

  override fun equals(other: Any?): Boolean =
    other is TscRefreshableType<*> && other.value.ideTypeCheckerContext == myValue.ideTypeCheckerContext
    && other.value.idStr == myValue.idStr

  override fun hashCode(): Int = myValue.idStr.hashCode()
}

private class MutuallyAssignableArgs(
  val ideTypeCheckerId: Int?,
  val ideProjectId: Int?,
  val snapshotId: String?,
  val projectId: String?,
  val type1Id: String?,
  val type2Id: String?,
) : JSLanguageServiceObject

/** "ideAreTypesMutuallyAssignable": the body is a boolean, or absent when the checker can't tell. */
private class AreTypesMutuallyAssignableCommand(args: MutuallyAssignableArgs) :
  TypeScriptServiceQueueCommand<MutuallyAssignableArgs, Boolean?>("ideAreTypesMutuallyAssignable", args) {
  override fun processResult(result: TypeScriptServiceResult): Boolean? = when (val body = result.body) {
    is Boolean -> body
    is JsonObject -> body.get("areMutuallyAssignable")?.takeIf { it.isJsonPrimitive }?.asBoolean
    is com.google.gson.JsonPrimitive -> body.takeIf { it.isBoolean }?.asBoolean
    else -> null
  }
}
