/*
 * Declares which language server features the IDE takes from the TypeScript Go server. Of the
 * features overridden here, only completion and inlay hints get working customizers. Every other
 * listed feature is set to its Disabled object, so the IDE does not use the server for it. The
 * inlay hint customizer receives the project so that it can restart the TypeScript services when
 * hint settings change.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.openapi.project.Project
import com.intellij.platform.lsp.api.customization.LspCallHierarchyCustomizer
import com.intellij.platform.lsp.api.customization.LspCallHierarchyDisabled
import com.intellij.platform.lsp.api.customization.LspCodeLensCustomizer
import com.intellij.platform.lsp.api.customization.LspCodeLensDisabled
import com.intellij.platform.lsp.api.customization.LspCustomization
import com.intellij.platform.lsp.api.customization.LspDiagnosticsDisabled
import com.intellij.platform.lsp.api.customization.LspDocumentHighlightsCustomizer
import com.intellij.platform.lsp.api.customization.LspDocumentHighlightsDisabled
import com.intellij.platform.lsp.api.customization.LspDocumentSymbolCustomizer
import com.intellij.platform.lsp.api.customization.LspDocumentSymbolDisabled
import com.intellij.platform.lsp.api.customization.LspFindReferencesCustomizer
import com.intellij.platform.lsp.api.customization.LspFindReferencesDisabled
import com.intellij.platform.lsp.api.customization.LspFoldingRangeDisabled
import com.intellij.platform.lsp.api.customization.LspFormattingCustomizer
import com.intellij.platform.lsp.api.customization.LspFormattingDisabled
import com.intellij.platform.lsp.api.customization.LspHoverCustomizer
import com.intellij.platform.lsp.api.customization.LspHoverDisabled
import com.intellij.platform.lsp.api.customization.LspInlayHintCustomizer
import com.intellij.platform.lsp.api.customization.LspOptimizeImportsCustomizer
import com.intellij.platform.lsp.api.customization.LspOptimizeImportsDisabled
import com.intellij.platform.lsp.api.customization.LspSelectionRangeCustomizer
import com.intellij.platform.lsp.api.customization.LspSelectionRangeDisabled
import com.intellij.platform.lsp.api.customization.LspWorkspaceSymbolCustomizer
import com.intellij.platform.lsp.api.customization.LspWorkspaceSymbolDisabled

class TypeScriptGoLspCustomization(
  project: Project
) : LspCustomization() {

  /**
   * Diagnostics from this server are turned off, along with folding, formatting and optimize
   * imports below.
   */
  override val diagnosticsCustomizer = LspDiagnosticsDisabled
  /**
   * Completion is handled by BaseLspTypeScriptServiceCompletionSupport, with a new instance for
   * each customization.
   */
  override val completionCustomizer: BaseLspTypeScriptServiceCompletionSupport = BaseLspTypeScriptServiceCompletionSupport()
  override val foldingRangeCustomizer = LspFoldingRangeDisabled
  override val formattingCustomizer: LspFormattingCustomizer = LspFormattingDisabled
  override val optimizeImportsCustomizer: LspOptimizeImportsCustomizer = LspOptimizeImportsDisabled

  /**
   * The navigation and editor features in this group (workspace and document symbols, highlights,
   * call hierarchy, selection ranges, references, code lens and hover) are all disabled.
   */
  override val workspaceSymbolCustomizer: LspWorkspaceSymbolCustomizer = LspWorkspaceSymbolDisabled
  override val documentHighlightsCustomizer: LspDocumentHighlightsCustomizer = LspDocumentHighlightsDisabled
  override val documentSymbolCustomizer: LspDocumentSymbolCustomizer = LspDocumentSymbolDisabled
  override val callHierarchyCustomizer: LspCallHierarchyCustomizer = LspCallHierarchyDisabled
  override val selectionRangeCustomizer: LspSelectionRangeCustomizer = LspSelectionRangeDisabled
  override val findReferencesCustomizer: LspFindReferencesCustomizer = LspFindReferencesDisabled
  override val codeLensCustomizer: LspCodeLensCustomizer = LspCodeLensDisabled
  override val hoverCustomizer: LspHoverCustomizer = LspHoverDisabled
  /**
   * Each customization creates its own TypeScriptGoInlayHintCustomizer, so the last-seen
   * preferences it keeps live exactly as long as this customization.
   */
  override val inlayHintCustomizer: LspInlayHintCustomizer = TypeScriptGoInlayHintCustomizer(project)
}
