/*
 * Translates LSP requests and responses between a source script and the generated service script
 * it maps to, using the mapping tables in `maps`. Request transforms (inlay hint, code action and
 * hover params) turn source positions into generated ones and point the document URI at the
 * service file. Response transforms (completion, diagnostics, inlay hints, code actions, hover)
 * turn generated ranges back into source ranges, mostly by mutating the LSP objects in place.
 * Every lookup takes a filter on KolarCodeInformation, so only mappings carrying the relevant
 * capability (completion, verification or semantic) take part. Results that map nowhere, or into
 * another source file, are dropped or nulled, and the low-level helpers return lazy sequences
 * whose first element the single-result variants take.
 */
package com.intellij.lang.typescript.kolar.service

import com.intellij.lang.typescript.kolar.KolarCodeInformation
import com.intellij.lang.typescript.kolar.KolarServiceScript
import com.intellij.lang.typescript.kolar.KolarSourceScript
import com.intellij.lang.typescript.kolar.KolarTranspilerService
import com.intellij.platform.lsp.impl.features.highlighting.DiagnosticAndQuickFixes
import com.intellij.platform.lsp.util.getLsp4jPosition
import com.intellij.platform.lsp.util.getOffsetInDocument
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticRelatedInformation
import org.eclipse.lsp4j.Hover
import org.eclipse.lsp4j.HoverParams
import org.eclipse.lsp4j.InlayHint
import org.eclipse.lsp4j.InlayHintParams
import org.eclipse.lsp4j.InsertReplaceEdit
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextEdit
import org.eclipse.lsp4j.WorkspaceEdit
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * Mutates the item rather than returning a copy. If the main edit cannot be mapped into this
 * source script, only the item's textEdit is cleared and the item itself survives. Additional
 * edits are mapped one by one, and those that fail are dropped.
 */
fun KolarTranspilerService.transformCompletionItem(
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    item: CompletionItem
) {
    val textEdit = item.textEdit ?: return
    val success = when {
        // The left side is a plain TextEdit and the right side is an InsertReplaceEdit; both count
        // only mappings that carry completion information.
        textEdit.isLeft -> transformTextEdit(textEdit.left, sourceScript, serviceScript) { it.completion != null } != null
        textEdit.isRight -> transformInsertReplaceEdit(sourceScript, serviceScript, textEdit.right) != null
        else -> false
    }
    if (!success) {
        // Leaving the edit in place would apply generated-document coordinates to the source
        // document.
        item.textEdit = null
    }
    // A null list stays null, while a list whose edits all fail becomes an empty list rather than
    // null.
    item.setAdditionalTextEdits(item.additionalTextEdits?.mapNotNull { edit ->
        transformTextEdit(edit, sourceScript, serviceScript) { it.completion != null }
    })
}

/**
 * Returns the same edit object with its range rewritten, or null when the range maps nowhere or
 * lands in a source file other than sourceScript. On null the edit's range is left untouched.
 */
private fun KolarTranspilerService.transformTextEdit(
    edit: TextEdit,
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    filter: (KolarCodeInformation) -> Boolean
): TextEdit? {
    val range = edit.range
    val rangeResult = transformLspRange(sourceScript, serviceScript, range, false, filter)
    // A null rangeResult yields null here, which never equals the script id, so the unmapped case
    // falls through to null.
    return if (rangeResult?.first == sourceScript.id) {
        edit.range = rangeResult.second
        edit
    } else {
        null
    }
}

/**
 * Both ranges must map into this source script. If insert maps but replace does not, edit.insert
 * has already been rewritten when null is returned; the caller then discards the whole text edit
 * anyway.
 */
private fun KolarTranspilerService.transformInsertReplaceEdit(
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    edit: InsertReplaceEdit
): InsertReplaceEdit? {
    val insertRange = edit.insert
    val insertRangeResult = transformLspRange(sourceScript, serviceScript, insertRange, false) { it.completion != null }
    if (insertRangeResult?.first == sourceScript.id) {
        edit.insert = insertRangeResult.second
    } else {
        return null
    }

    val replaceRange = edit.replace
    val replaceRangeResult = transformLspRange(sourceScript, serviceScript, replaceRange, false) { it.completion != null }
    if (replaceRangeResult?.first == sourceScript.id) {
        edit.replace = replaceRangeResult.second
    } else {
        return null
    }

    return edit
}

/**
 * Returns null when the diagnostic's own range has no verification mapping into this source
 * script, so the caller can drop it. Related-information entries that fail to map are removed, and
 * surviving ones are rebuilt with their original URI and message.
 */
fun KolarTranspilerService.transformDiagnosticAndQuickFixes(
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    diagnosticAndQuickFixes: DiagnosticAndQuickFixes
): DiagnosticAndQuickFixes? {
    val diagnostic = diagnosticAndQuickFixes.diagnostic

    val rangeResult = transformLspRange(sourceScript, serviceScript, diagnostic.range, false) { it.verification != null }
    if (rangeResult?.first != sourceScript.id) {
        return null
    }
    diagnostic.range = rangeResult.second

    val newRelatedInfos = diagnostic.relatedInformation
        ?.mapNotNull {
            val location = it.location
            val rangeInfo = transformLspRange(sourceScript, serviceScript, location.range, false) { it.verification != null }
            if (rangeInfo?.first != sourceScript.id) {
                null
            } else {
                DiagnosticRelatedInformation(Location(location.uri, rangeInfo.second), it.message)
            }
        }
    // An empty result becomes null, so the field is omitted rather than sent as an empty list.
    diagnostic.relatedInformation = newRelatedInfos?.takeIf { it.isNotEmpty() }
    return diagnosticAndQuickFixes
}

/**
 * Rewrites the request so the server sees the generated file and the matching generated range.
 * Returns null when either endpoint cannot be resolved to an offset or when no semantic mapping
 * covers the span.
 */
fun KolarTranspilerService.transformInlayHintParams(
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    params: InlayHintParams
): InlayHintParams? {
    val document = sourceScript.sourceDocument
    // Positions outside the source document give no offset, and the whole request is then
    // abandoned.
    val startOffset = document.getOffsetInDocument(params.range.start) ?: return null
    val endOffset = document.getOffsetInDocument(params.range.end) ?: return null
    // A request for the whole source document covers the whole generated document
    val genRange = when (true) {
        (startOffset == 0 && endOffset == document.textLength) -> KolarGeneratedRange(0, serviceScript.serviceDocument.textLength)
        else -> toGeneratedRange(serviceScript, sourceScript, startOffset, endOffset) { it.semantic != null } ?: return null
    }
    // Generated positions come from the code snapshot, while the full-document length above comes
    // from serviceDocument.
    val genSnapshot = serviceScript.code.snapshot
    params.textDocument.uri = normalizeIdeUriForLsp(serviceScript.serviceVirtualFile.path)
    params.range = Range(genSnapshot.getPosition(genRange.start), genSnapshot.getPosition(genRange.end))
    return params
}

/**
 * Hints arrive in generated coordinates. Each one is kept only if its position maps through a
 * semantic mapping into this source script, and its text edits are filtered the same way, with an
 * empty result becoming null.
 */
fun KolarTranspilerService.transformInlayHints(
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    hints: List<InlayHint>
): List<InlayHint> {
    return hints.mapNotNull {
        // Hint positions are converted to a generated offset first, because the mapping works on
        // offsets.
        val offset = serviceScript.code.snapshot.getOffset(it.position)
        val converted = toSourceOffset(sourceScript, serviceScript, offset) { it.semantic != null }
        // A null conversion also lands here, since null never equals the script id.
        if (converted?.fileName != sourceScript.id) {
            return@mapNotNull null
        }
        it.position = sourceScript.sourceDocument.getLsp4jPosition(converted.offset)
        it.textEdits = it.textEdits?.mapNotNull { edit ->
            transformTextEdit(
                edit,
                sourceScript,
                serviceScript,
                filter = { it.semantic != null })
        }?.takeIf { it.isNotEmpty() }
        it
    }
}

/**
 * Builds the range and URI the same way as transformInlayHintParams. It also converts the context
 * diagnostics, which are in source coordinates, into generated ranges using verification mappings.
 * Context diagnostics are converted without the whole-document shortcut, and any that cannot be
 * mapped are removed from the request.
 */
fun KolarTranspilerService.transformCodeActionParams(
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    params: CodeActionParams
): CodeActionParams? {
    val document = sourceScript.sourceDocument
    val startOffset = document.getOffsetInDocument(params.range.start) ?: return null
    val endOffset = document.getOffsetInDocument(params.range.end) ?: return null
    // A request for the whole source document covers the whole generated document
    val genRange = when (true) {
        (startOffset == 0 && endOffset == document.textLength) -> KolarGeneratedRange(0, serviceScript.serviceDocument.textLength)
        else -> toGeneratedRange(serviceScript, sourceScript, startOffset, endOffset) { it.semantic != null } ?: return null
    }
    val genSnapshot = serviceScript.code.snapshot
    params.textDocument.uri = normalizeIdeUriForLsp(serviceScript.serviceVirtualFile.path)
    params.range = Range(genSnapshot.getPosition(genRange.start), genSnapshot.getPosition(genRange.end))

    // Offsets are read with the source document because these diagnostics came from the IDE side
    // of the request.
    params.context.diagnostics = params.context.diagnostics.mapNotNull { diagnostic ->
        val diagStartOffset = document.getOffsetInDocument(diagnostic.range.start) ?: return@mapNotNull null
        val diagEndOffset = document.getOffsetInDocument(diagnostic.range.end) ?: return@mapNotNull null
        val genDiagRange = toGeneratedRange(serviceScript, sourceScript, diagStartOffset, diagEndOffset) { it.verification != null }
            ?: return@mapNotNull null
        diagnostic.range = Range(genSnapshot.getPosition(genDiagRange.start), genSnapshot.getPosition(genDiagRange.end))
        diagnostic
    }
    return params
}

/**
 * Commands carry no ranges and pass through unchanged. A CodeAction is kept only when
 * transformCodeAction reports that it still has something usable.
 */
fun KolarTranspilerService.transformCodeActions(
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    actions: List<Either<Command, CodeAction>>
): List<Either<Command, CodeAction>> {
    return actions.mapNotNull { actionEither ->
        if (actionEither.isLeft) return@mapNotNull actionEither
        val action = actionEither.right
        if (transformCodeAction(sourceScript, serviceScript, action)) actionEither else null
    }
}

/**
 * Takes serviceScript before sourceScript, unlike most functions here. Only the cursor position is
 * converted, through a semantic mapping, and the URI is set from the code's fsVirtualFile path.
 * Returns null when the position has no mapping.
 */
fun KolarTranspilerService.transformHoverParams(
    serviceScript: KolarServiceScript,
    sourceScript: KolarSourceScript,
    params: HoverParams
): HoverParams? {
    val rangeResult = toGeneratedPosition(serviceScript, sourceScript, params.position) { it.semantic != null }  ?: return null
    params.textDocument.uri = normalizeIdeUriForLsp(serviceScript.code.fsVirtualFile.path)
    params.position = rangeResult
    return params
}

/**
 * Always returns the hover, so its contents are never lost. Only its optional range is mapped
 * back, and it is cleared when it does not land in this source script.
 */
fun KolarTranspilerService.transformHover(
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    hover: Hover
): Hover {
    val range = hover.range ?: return hover
    val rangeResult = transformLspRange(sourceScript, serviceScript, range, false) { it.semantic != null }
    hover.range = if (rangeResult?.first == sourceScript.id) rangeResult.second else null
    return hover
}

/**
 * Returns true when the action has no edit, or when its workspace edit still contains something
 * after mapping. Diagnostics that fail to map are dropped, and an empty list becomes null.
 */
private fun KolarTranspilerService.transformCodeAction(
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    action: CodeAction
): Boolean {
    action.diagnostics = action.diagnostics?.mapNotNull { diagnostic ->
        transformDiagnosticInPlace(sourceScript, serviceScript, diagnostic)
    }?.takeIf { it.isNotEmpty() }
    val edit = action.edit
    return edit == null || transformWorkspaceEdit(sourceScript, serviceScript, edit)
}

/**
 * Unlike transformDiagnosticAndQuickFixes, this rewrites only the range and leaves
 * relatedInformation untouched.
 */
private fun KolarTranspilerService.transformDiagnosticInPlace(
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    diagnostic: Diagnostic
): Diagnostic? {
    val rangeResult = transformLspRange(sourceScript, serviceScript, diagnostic.range, false) { it.verification != null } ?: return null
    if (rangeResult.first != sourceScript.id) {
        return null
    }
    diagnostic.range = rangeResult.second
    return diagnostic
}

/**
 * Reports whether anything survives. Changes for URIs other than the generated file are kept as
 * they are. Edits for the generated file are mapped through semantic or verification mappings and
 * re-keyed under the source URI. For example, {generated: [e1, e2], other: [e3]} with e2
 * unmappable becomes {source: [e1], other: [e3]} and returns true.
 */
private fun KolarTranspilerService.transformWorkspaceEdit(
    sourceScript: KolarSourceScript,
    serviceScript: KolarServiceScript,
    edit: WorkspaceEdit
): Boolean {
    val generatedUri = normalizeIdeUriForLsp(serviceScript.serviceVirtualFile.path)
    val sourceUri = normalizeIdeUriForLsp(sourceScript.sourceVirtualFile.path)
    var result = false

    // transform changes (Map<String, List<TextEdit>>)
    edit.changes?.let { changes ->
        val newChanges = mutableMapOf<String, List<TextEdit>>()
        for ((uri, textEdits) in changes) {
            if (uri != generatedUri) {
                result = true
                newChanges[uri] = textEdits
                continue
            }

            val newEdits = textEdits.mapNotNull {
                transformTextEdit(
                    it,
                    sourceScript,
                    serviceScript,
                    filter = { codeInfo -> codeInfo.semantic != null || codeInfo.verification != null })
            }
            if (newEdits.isNotEmpty()) {
                result = true
                newChanges[sourceUri] = newEdits
            }
        }
        // When nothing survives, changes becomes null rather than an empty map.
        edit.changes = newChanges.takeIf { it.isNotEmpty() }
    }

    // transform documentChanges (List<Either<TextDocumentEdit, ResourceOperation>>)
    val newDocumentChanges = edit.documentChanges?.mapNotNull { changesEither ->
        val textDocEdit = changesEither.left
        if (textDocEdit == null) {
            return@mapNotNull changesEither // Keep resource operations
        }
        if (textDocEdit.textDocument.uri != generatedUri) {
            return@mapNotNull changesEither
        }
        val newEdits = textDocEdit.edits.mapNotNull {
            transformTextEdit(it, sourceScript, serviceScript) { codeInfo -> codeInfo.semantic != null || codeInfo.verification != null }
        }
        // A document edit left with no edits is removed rather than kept as an empty edit on the
        // source file.
        if (newEdits.isEmpty()) {
            return@mapNotNull null
        }
        textDocEdit.textDocument.uri = sourceUri
        textDocEdit.edits = newEdits
        Either.forLeft(textDocEdit)
    }
    // An empty list is still stored here, but it does not count toward the result.
    edit.documentChanges = newDocumentChanges
    if (!newDocumentChanges.isNullOrEmpty()) {
        result = true
    }
    return result
}

/**
 * Maps a generated-document range back to a source file and returns that file's id with an LSP
 * range built from the source document. With a null sourceScript the range may land in any source
 * script mapped to this service code. It returns null when no mapping passes the filter or the
 * resulting file is not in scripts.
 */
fun KolarTranspilerService.transformLspRange(
    sourceScript: KolarSourceScript?,
    serviceScript: KolarServiceScript,
    range: Range,
    fallbackToAnyMatch: Boolean,
    filter: (KolarCodeInformation) -> Boolean
): Pair<KolarCodeFileName, Range>? {
    val startOffset = serviceScript.code.snapshot.getOffset(range.start)
    val endOffset = serviceScript.code.snapshot.getOffset(range.end)
    val sourceInfo = toSourceRange(sourceScript, serviceScript, startOffset, endOffset, fallbackToAnyMatch, filter) ?: return null
    val (fileName, start, end) = sourceInfo

    val sourceDocument = scripts[fileName]?.sourceDocument ?: return null
    val lspStart = sourceDocument.getLsp4jPosition(start)
    val lspEnd = sourceDocument.getLsp4jPosition(end)
    return Pair(fileName, Range(lspStart, lspEnd))
}

/**
 * Takes only the first candidate; the sequence is lazy, so later matches are not computed.
 */
fun KolarTranspilerService.toSourceRange(
    sourceScript: KolarSourceScript?,
    service: KolarServiceScript,
    startOffset: Int,
    endOffset: Int,
    fallbackToAnyMatch: Boolean,
    filter: (KolarCodeInformation) -> Boolean,
): KolarSourceRange? {
    return toSourceRanges(sourceScript, service, startOffset, endOffset, fallbackToAnyMatch, filter).firstOrNull()
}

/**
 * Converts a source-side LSP position to a generated-side position via offsets, returning null
 * when no mapping passes the filter.
 */
fun KolarTranspilerService.toGeneratedPosition(
    serviceScript: KolarServiceScript,
    sourceScript: KolarSourceScript,
    position: Position,
    filter: (KolarCodeInformation) -> Boolean
): Position? {
    // The position belongs to the source request, so the source snapshot turns it into an offset.
    val sourceOffset = sourceScript.snapshot.getOffset(position)
    return toGeneratedOffset(serviceScript, sourceScript, sourceOffset, filter)
        ?.let { serviceScript.code.snapshot.getPosition(it) }
}

fun KolarTranspilerService.toSourceOffset(
    sourceScript: KolarSourceScript?,
    serviceScript: KolarServiceScript,
    position: KolarOffset,
    filter: (KolarCodeInformation) -> Boolean
): KolarSourceOffset? {
    return toSourceOffsets(sourceScript, serviceScript, position, filter).firstOrNull()
}

/**
 * With a sourceScript, only the map between that script and the service code is consulted. With
 * null, every source script mapped to the code is searched in the order maps.forEach yields them.
 * Each hit is tagged with the id of the script it came from.
 */
fun KolarTranspilerService.toSourceRanges(
    sourceScript: KolarSourceScript?,
    serviceScript: KolarServiceScript,
    start: KolarOffset,
    end: KolarOffset,
    fallbackToAnyMatch: Boolean,
    filter: (KolarCodeInformation) -> Boolean
): Sequence<KolarSourceRange> {
    return if (sourceScript != null) {
        maps.get(serviceScript.code, sourceScript).toSourceRange(start, end, fallbackToAnyMatch, filter)
            .map { KolarSourceRange(sourceScript.id, it.start, it.end) }
    } else {
        maps.forEach(serviceScript.code).flatMap { (_sourceScript, map) ->
            map.toSourceRange(start, end, fallbackToAnyMatch, filter)
                .map { KolarSourceRange(_sourceScript.id, it.start, it.end) }
        }
    }
}

/**
 * Offset counterpart of toSourceRanges, with the same rule for a null sourceScript.
 */
fun KolarTranspilerService.toSourceOffsets(
    sourceScript: KolarSourceScript?,
    serviceScript: KolarServiceScript,
    position: KolarOffset,
    filter: (KolarCodeInformation) -> Boolean
): Sequence<KolarSourceOffset> {
    return if (sourceScript != null) {
        maps.get(serviceScript.code, sourceScript).toSourceLocation(position, filter).map { KolarSourceOffset(sourceScript.id, it.offset) }
    } else {
        maps.forEach(serviceScript.code).flatMap { (_sourceScript, map) ->
            map.toSourceLocation(position, filter).map { KolarSourceOffset(_sourceScript.id, it.offset) }
        }
    }
}

fun KolarTranspilerService.toGeneratedRange(
    serviceScript: KolarServiceScript,
    sourceScript: KolarSourceScript,
    start: KolarOffset,
    end: KolarOffset,
    filter: (KolarCodeInformation) -> Boolean
): KolarGeneratedRange? {
    return toGeneratedRanges(serviceScript, sourceScript, start, end, filter).firstOrNull()
}

/**
 * Always passes true for the fallback flag in the source-to-generated direction, while the
 * generated-to-source calls in this file pass false.
 */
fun KolarTranspilerService.toGeneratedRanges(
    serviceScript: KolarServiceScript,
    sourceScript: KolarSourceScript,
    start: KolarOffset,
    end: KolarOffset,
    filter: (KolarCodeInformation) -> Boolean
): Sequence<KolarGeneratedRange> {
    return maps.get(serviceScript.code, sourceScript).toGeneratedRange(start, end, true, filter)
        .map { KolarGeneratedRange(it.start, it.end) }
}

/**
 * Returns only the first generated offset, discarding the mapping that produced it.
 */
fun KolarTranspilerService.toGeneratedOffset(
    serviceScript: KolarServiceScript,
    sourceScript: KolarSourceScript,
    position: KolarOffset,
    filter: ((KolarCodeInformation) -> Boolean)? = null
): KolarOffset? {
    val gen = toGeneratedOffsets(serviceScript, sourceScript, position, filter).firstOrNull()
    return gen?.offset
}

/**
 * Each result keeps the mapping and the service code alongside the offset, for callers that need
 * more than the number.
 */
fun KolarTranspilerService.toGeneratedOffsets(
    serviceScript: KolarServiceScript,
    sourceScript: KolarSourceScript,
    position: KolarOffset,
    filter: ((KolarCodeInformation) -> Boolean)? = null
): Sequence<KolarGeneratedOffset> {
    return maps.get(serviceScript.code, sourceScript).toGeneratedLocation(position, filter)
        .map { KolarGeneratedOffset(it.offset, it.mapping, serviceScript.code) }
}
