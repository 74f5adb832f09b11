// Stand-in for the host IDE platform's LSP client API: only the members this project calls.
package com.intellij.platform.lsp.api.customization

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.vfs.VirtualFile
import org.eclipse.lsp4j.CompletionItem

/** Which LSP features the platform uses a server for, and how; each `…Disabled` switches one off. */
open class LspCustomization {
  /**
   * Here most defaults are bare customizer instances with no members, so they carry none of the
   * feature logic of the platform's default customizers. Only completion and inlay hints get a
   * subclass here.
   */
  open val diagnosticsCustomizer: LspDiagnosticsCustomizer = LspDiagnosticsCustomizer()
  open val completionCustomizer: LspCompletionCustomizer = LspCompletionSupport()
  open val foldingRangeCustomizer: LspFoldingRangeCustomizer = LspFoldingRangeCustomizer()
  open val formattingCustomizer: LspFormattingCustomizer = LspFormattingCustomizer()
  open val optimizeImportsCustomizer: LspOptimizeImportsCustomizer = LspOptimizeImportsCustomizer()
  open val findReferencesCustomizer: LspFindReferencesCustomizer = LspFindReferencesCustomizer()
  open val codeLensCustomizer: LspCodeLensCustomizer = LspCodeLensCustomizer()
  open val hoverCustomizer: LspHoverCustomizer = LspHoverCustomizer()
  open val inlayHintCustomizer: LspInlayHintCustomizer = LspInlayHintSupport()
  open val workspaceSymbolCustomizer: LspWorkspaceSymbolCustomizer = LspWorkspaceSymbolCustomizer()
  open val documentHighlightsCustomizer: LspDocumentHighlightsCustomizer = LspDocumentHighlightsCustomizer()
  open val documentSymbolCustomizer: LspDocumentSymbolCustomizer = LspDocumentSymbolCustomizer()
  open val callHierarchyCustomizer: LspCallHierarchyCustomizer = LspCallHierarchyCustomizer()
  open val selectionRangeCustomizer: LspSelectionRangeCustomizer = LspSelectionRangeCustomizer()
  open val signatureHelpCustomizer: LspSignatureHelpCustomizer = LspSignatureHelpCustomizer()
  open val semanticTokensCustomizer: LspSemanticTokensCustomizer = LspSemanticTokensCustomizer()
  open val goToDefinitionCustomizer: LspGoToDefinitionCustomizer = LspGoToDefinitionCustomizer()
  open val goToTypeDefinitionCustomizer: LspGoToTypeDefinitionCustomizer = LspGoToTypeDefinitionCustomizer()
  open val documentLinkCustomizer: LspDocumentLinkCustomizer = LspDocumentLinkCustomizer()
  open val documentColorCustomizer: LspDocumentColorCustomizer = LspDocumentColorCustomizer()
}

open class LspDiagnosticsCustomizer
object LspDiagnosticsDisabled : LspDiagnosticsCustomizer()
open class LspCompletionCustomizer
object LspCompletionDisabled : LspCompletionCustomizer()
open class LspFoldingRangeCustomizer
object LspFoldingRangeDisabled : LspFoldingRangeCustomizer()
open class LspFormattingCustomizer
object LspFormattingDisabled : LspFormattingCustomizer()
open class LspOptimizeImportsCustomizer
object LspOptimizeImportsDisabled : LspOptimizeImportsCustomizer()
open class LspFindReferencesCustomizer
object LspFindReferencesDisabled : LspFindReferencesCustomizer()
open class LspCodeLensCustomizer
object LspCodeLensDisabled : LspCodeLensCustomizer()
open class LspHoverCustomizer
object LspHoverDisabled : LspHoverCustomizer()
open class LspInlayHintCustomizer
object LspInlayHintDisabled : LspInlayHintCustomizer()
open class LspWorkspaceSymbolCustomizer
object LspWorkspaceSymbolDisabled : LspWorkspaceSymbolCustomizer()
open class LspDocumentHighlightsCustomizer
object LspDocumentHighlightsDisabled : LspDocumentHighlightsCustomizer()
open class LspDocumentSymbolCustomizer
object LspDocumentSymbolDisabled : LspDocumentSymbolCustomizer()
open class LspCallHierarchyCustomizer
object LspCallHierarchyDisabled : LspCallHierarchyCustomizer()
open class LspSelectionRangeCustomizer
object LspSelectionRangeDisabled : LspSelectionRangeCustomizer()
open class LspSignatureHelpCustomizer
object LspSignatureHelpDisabled : LspSignatureHelpCustomizer()
open class LspSemanticTokensCustomizer
object LspSemanticTokensDisabled : LspSemanticTokensCustomizer()
open class LspGoToDefinitionCustomizer
object LspGoToDefinitionDisabled : LspGoToDefinitionCustomizer()
open class LspGoToTypeDefinitionCustomizer
object LspGoToTypeDefinitionDisabled : LspGoToTypeDefinitionCustomizer()
open class LspDocumentLinkCustomizer
object LspDocumentLinkDisabled : LspDocumentLinkCustomizer()
open class LspDocumentColorCustomizer
object LspDocumentColorDisabled : LspDocumentColorCustomizer()

/** Completion items of the server become lookup elements, looked up by their filter text or label. */
open class LspCompletionSupport : LspCompletionCustomizer() {
  open fun createLookupElement(parameters: CompletionParameters, item: CompletionItem): LookupElement? {
    val lookupString = item.filterText ?: item.label ?: return null
    // No insert handler or icon is set. So accepting this element inserts only the lookup string,
    // ignoring the item's insertText and textEdit, unlike the platform's completion support, which
    // applies the item's edit.
    return LookupElementBuilder.create(item, lookupString).withPresentableText(item.label).withTypeText(item.detail)
  }
}

open class LspInlayHintSupport : LspInlayHintCustomizer() {
  open fun shouldAskServerForInlayHints(file: VirtualFile): Boolean = true
}
