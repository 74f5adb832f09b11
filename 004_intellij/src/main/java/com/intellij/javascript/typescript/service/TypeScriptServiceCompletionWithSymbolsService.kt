package com.intellij.javascript.typescript.service

import com.intellij.lang.typescript.lsp.BaseLspTypeScriptServiceCompletionSupport
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Key
import com.intellij.platform.lsp.api.customization.LspCompletionSupport
import kotlinx.coroutines.CoroutineScope

/** Runs the other completion contributors in the background while the service is asked for its completion with symbols. */
@Service(Service.Level.PROJECT)
class TypeScriptServiceCompletionWithSymbolsService(val cs: CoroutineScope)

/** Set on a completion process whose variants the service's completion with symbols gives. */
val TS_SERVICE_COMPLETION_WITH_SYMBOLS_USED_KEY: Key<Boolean> = Key.create("typescript.service.completion.with.symbols.used")

/** Turns service completion items that carry no symbol into lookup elements the way TypeScript LSP servers' items are. */
val TS_LSP_COMPLETION_SUPPORT: LspCompletionSupport = BaseLspTypeScriptServiceCompletionSupport()
