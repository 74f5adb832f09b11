/*
 * Chooses which language-server features the IDE takes from JS framework servers by overriding
 * each customizer property of LspCustomization. Every property declared here except completion is
 * assigned a Disabled object, referenced without a constructor call. Completion instead gets a new
 * BaseLspTypeScriptServiceCompletionSupport built for each JSFrameworkLspCustomization instance.
 * All properties are read-only vals fixed when the object is created, so there is no mutable state
 * and no required call order.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.platform.lsp.api.customization.LspCallHierarchyCustomizer
import com.intellij.platform.lsp.api.customization.LspCallHierarchyDisabled
import com.intellij.platform.lsp.api.customization.LspCodeLensDisabled
import com.intellij.platform.lsp.api.customization.LspCustomization
import com.intellij.platform.lsp.api.customization.LspDiagnosticsDisabled
import com.intellij.platform.lsp.api.customization.LspDocumentColorDisabled
import com.intellij.platform.lsp.api.customization.LspDocumentHighlightsCustomizer
import com.intellij.platform.lsp.api.customization.LspDocumentHighlightsDisabled
import com.intellij.platform.lsp.api.customization.LspDocumentLinkDisabled
import com.intellij.platform.lsp.api.customization.LspDocumentSymbolCustomizer
import com.intellij.platform.lsp.api.customization.LspDocumentSymbolDisabled
import com.intellij.platform.lsp.api.customization.LspFindReferencesDisabled
import com.intellij.platform.lsp.api.customization.LspFoldingRangeDisabled
import com.intellij.platform.lsp.api.customization.LspFormattingDisabled
import com.intellij.platform.lsp.api.customization.LspGoToDefinitionDisabled
import com.intellij.platform.lsp.api.customization.LspGoToTypeDefinitionDisabled
import com.intellij.platform.lsp.api.customization.LspHoverDisabled
import com.intellij.platform.lsp.api.customization.LspInlayHintCustomizer
import com.intellij.platform.lsp.api.customization.LspInlayHintDisabled
import com.intellij.platform.lsp.api.customization.LspOptimizeImportsDisabled
import com.intellij.platform.lsp.api.customization.LspSelectionRangeCustomizer
import com.intellij.platform.lsp.api.customization.LspSelectionRangeDisabled
import com.intellij.platform.lsp.api.customization.LspSemanticTokensDisabled
import com.intellij.platform.lsp.api.customization.LspSignatureHelpCustomizer
import com.intellij.platform.lsp.api.customization.LspSignatureHelpDisabled
import com.intellij.platform.lsp.api.customization.LspWorkspaceSymbolCustomizer
import com.intellij.platform.lsp.api.customization.LspWorkspaceSymbolDisabled

/**
 * [LspCustomization] for JS framework language servers.
 *
 * All features are disabled except completion, which is handled
 * by [BaseLspTypeScriptServiceCompletionSupport].
 *
 * @see BaseLspTypeScriptServiceCompletionSupport
 */
class JSFrameworkLspCustomization : LspCustomization() {
  /**
   * This group narrows each property's declared type to its Disabled object, so enabling one of
   * these features means changing the declared type as well as the assigned value.
   */
  override val semanticTokensCustomizer: LspSemanticTokensDisabled = LspSemanticTokensDisabled
  override val goToDefinitionCustomizer: LspGoToDefinitionDisabled = LspGoToDefinitionDisabled
  override val goToTypeDefinitionCustomizer: LspGoToTypeDefinitionDisabled = LspGoToTypeDefinitionDisabled
  override val documentLinkCustomizer: LspDocumentLinkDisabled = LspDocumentLinkDisabled
  override val hoverCustomizer: LspHoverDisabled = LspHoverDisabled
  /**
   * This is the one feature given a working customizer. Its declared type is the concrete
   * completion class, so swapping in another completion customizer means changing the type too.
   */
  override val completionCustomizer: BaseLspTypeScriptServiceCompletionSupport = BaseLspTypeScriptServiceCompletionSupport()
  /**
   * Diagnostics are switched off at the customization level for these servers, independently of
   * any diagnostics filter applied elsewhere.
   */
  override val diagnosticsCustomizer: LspDiagnosticsDisabled = LspDiagnosticsDisabled
  override val formattingCustomizer: LspFormattingDisabled = LspFormattingDisabled
  override val optimizeImportsCustomizer: LspOptimizeImportsDisabled = LspOptimizeImportsDisabled
  override val findReferencesCustomizer: LspFindReferencesDisabled = LspFindReferencesDisabled
  override val documentColorCustomizer: LspDocumentColorDisabled = LspDocumentColorDisabled
  override val foldingRangeCustomizer: LspFoldingRangeDisabled = LspFoldingRangeDisabled
  /**
   * From inlay hints through call hierarchy and selection range, properties keep the general
   * customizer interface as their type, so a real customizer can be assigned by changing only the
   * value.
   */
  override val inlayHintCustomizer: LspInlayHintCustomizer = LspInlayHintDisabled
  override val workspaceSymbolCustomizer: LspWorkspaceSymbolCustomizer = LspWorkspaceSymbolDisabled
  override val documentSymbolCustomizer: LspDocumentSymbolCustomizer = LspDocumentSymbolDisabled
  override val documentHighlightsCustomizer: LspDocumentHighlightsCustomizer = LspDocumentHighlightsDisabled
  override val signatureHelpCustomizer: LspSignatureHelpCustomizer = LspSignatureHelpDisabled
  override val callHierarchyCustomizer: LspCallHierarchyCustomizer = LspCallHierarchyDisabled
  override val selectionRangeCustomizer: LspSelectionRangeCustomizer = LspSelectionRangeDisabled
  /**
   * Code lens reverts to the narrowed Disabled type, like the first group above, so enabling it
   * needs a type change as well.
   */
  override val codeLensCustomizer: LspCodeLensDisabled = LspCodeLensDisabled
}
