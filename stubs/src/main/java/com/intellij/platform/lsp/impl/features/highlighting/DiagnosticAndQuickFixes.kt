// Stand-in for the host IDE platform's LSP client API: only the members this project calls.
package com.intellij.platform.lsp.impl.features.highlighting

import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.Diagnostic

/** A diagnostic of the server and the code actions that fix it. */
data class DiagnosticAndQuickFixes(val diagnostic: Diagnostic, val quickFixes: List<CodeAction>)
