package com.intellij.lang.typescript.kolar.service

import com.intellij.lang.typescript.kolar.KolarServiceScript
import com.intellij.lang.typescript.kolar.KolarSourceScript
import com.intellij.lang.typescript.kolar.TypeScriptHover
import com.intellij.lang.typescript.kolar.TypeScriptInlayHint
import org.eclipse.lsp4j.Hover
import org.eclipse.lsp4j.InlayHint

typealias KolarOffset = Int
typealias KolarCodeFileName = String

/** The generated script the server sees for a file and the source script it came from; either may be missing. */
data class KolarScriptContext(val serviceScript: KolarServiceScript?, val sourceScript: KolarSourceScript?)

data class KolarSourceRange(val fileName: KolarCodeFileName, val start: KolarOffset, val end: KolarOffset)
data class KolarSourceOffset(val fileName: KolarCodeFileName, val offset: KolarOffset)
data class KolarGeneratedRange(val start: KolarOffset, val end: KolarOffset)

internal class LspTypeScriptInlayHint(val inlayHint: InlayHint) : TypeScriptInlayHint
internal class LspTypeScriptHover(val hover: Hover) : TypeScriptHover
