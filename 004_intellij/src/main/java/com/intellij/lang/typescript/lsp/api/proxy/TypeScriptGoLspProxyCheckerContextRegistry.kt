/*
 * Keeps at most one live checker context for each combination of checker id, project id and
 * evaluation support. Each context is held only weakly, so it can be garbage collected. When a
 * context is collected, a cleaner callback removes its map entry and asks the server to dispose
 * the matching project snapshot. getOrCreate does its lookup and insertion inside
 * ConcurrentHashMap.compute, so two callers with the same key cannot both create a context.
 */
package com.intellij.lang.typescript.lsp.api.proxy

import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptDisposeProjectSnapshotCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptDisposeProjectSnapshotRequestArgs
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.lang.typescript.tsc.gen.TypeScriptGoLspProxyCheckerContext
import kotlinx.coroutines.CoroutineScope
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal class TypeScriptGoLspProxyCheckerContextRegistry(
  cs: CoroutineScope,
  private val client: TypeScriptGoLspApiService.TypeScriptGoApiClient,
) {
  private val cleaner = CoroutineCleaner(cs)
  /**
   * Entries whose reference has been cleared stay in the map until the cleaner removes them or
   * getOrCreate replaces them.
   */
  private val map = ConcurrentHashMap<Key, WeakReference<TypeScriptGoLspProxyCheckerContext>>()

  fun getOrCreate(
    ideTypeCheckerId: Int,
    ideProjectId: Int,
    typeEvaluationSupport: TypeScriptServiceEvaluationSupportBase,
  ): TypeScriptGoLspProxyCheckerContext {
    val key = Key(ideTypeCheckerId, ideProjectId, typeEvaluationSupport)
    
    // compute returns the stored WeakReference rather than the context, so the context is passed
    // out through this variable.
    var returnValue: TypeScriptGoLspProxyCheckerContext? = null
    
    map.compute(key) { k, existingRef ->
      val existingValue = existingRef?.get()
      // A cleared reference counts as absent, so a fresh context replaces it under the same key.
      if (existingValue != null) {
        returnValue = existingValue
        existingRef
      } else {
        val newValue = TypeScriptGoLspProxyCheckerContext(
          ideProjectId = ideProjectId,
          ideTypeCheckerId = ideTypeCheckerId,
          typeEvaluationSupport = typeEvaluationSupport,
        )
        returnValue = newValue
        
        // The cleaner compares against this exact reference object later, so the same instance is
        // stored in the map.
        val newRef = WeakReference(newValue)
        // once the context is collected, drop its entry and dispose the snapshot on the server
        cleaner.register(newValue) {
          // Two-argument remove only drops this exact reference, so a newer context registered
          // under the same key survives, and the snapshot it shares is left alone.
          if (map.remove(k, newRef)) {
            client.requestApi(
              TypeScriptDisposeProjectSnapshotCommand(TypeScriptDisposeProjectSnapshotRequestArgs(
                ideTypeCheckerId = ideTypeCheckerId,
                ideProjectId = ideProjectId
              ))
            )
          }
        }
        newRef
      }
    }
    
    // Both branches of the compute lambda assign returnValue, so this assertion does not throw.
    return returnValue!!
  }

  /**
   * Data-class equality compares typeEvaluationSupport with its equals, so different support
   * instances with the same ids get separate contexts.
   */
  private data class Key(
    val ideTypeCheckerId: Int,
    val ideProjectId: Int,
    val typeEvaluationSupport: TypeScriptServiceEvaluationSupportBase,
  )
}
