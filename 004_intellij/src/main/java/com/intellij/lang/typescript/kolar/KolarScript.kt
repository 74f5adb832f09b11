package com.intellij.lang.typescript.kolar

import com.intellij.lang.typescript.kolar.sourceMap.KolarMapping
import com.intellij.lang.typescript.kolar.sourceMap.KolarMatchedLocation
import com.intellij.lang.typescript.kolar.sourceMap.KolarMatchedRange
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.eclipse.lsp4j.Position

/** Immutable text of a source or generated script with offset <-> LSP position conversion. */
interface KolarScriptSnapshot {
  val charSeq: CharSequence
  val text: String
  val length: Int
  fun getOffset(position: Position): Int
  fun getPosition(offset: Int): Position
}

/** Creates a snapshot of [text]. */
fun KolarScriptSnapshot(text: CharSequence): KolarScriptSnapshot = KolarStringScriptSnapshot(text)

/** Which language features a mapped segment takes part in; a null entry means "not for this feature". */
data class KolarCodeInformation(
  val verification: Boolean? = null,
  val completion: Boolean? = null,
  val semantic: Boolean? = null,
  val navigation: Boolean? = null,
)

/** A file a transpiler knows; it may post-process the results mapped back to it. */
interface KolarFileInfo {
  fun postProcessInlayHints(hints: List<TypeScriptInlayHint>): List<TypeScriptInlayHint> = hints
  fun postProcessHover(hover: TypeScriptHover): TypeScriptHover? = hover
}

/** What a transpiler gets while generating code. */
class KolarCodegenContext(val project: Project)

interface TypeScriptHover
interface TypeScriptInlayHint

/** An original file handled by a transpiler; [serviceScript] is the TypeScript the server sees for it. */
class KolarSourceScript(
  val id: String,
  val sourceVirtualFile: VirtualFile,
  val sourceDocument: Document,
  val snapshot: KolarScriptSnapshot,
  val kolarFileInfo: KolarFileInfo,
  val serviceScript: KolarServiceScript?,
  val associatedOnly: Boolean = false,
)

/** Generated TypeScript for a source script, with the document and light file that hold it. */
class KolarServiceScript(
  val code: KolarVirtualCode,
  val serviceVirtualFile: VirtualFile,
  val serviceDocument: Document,
  val sourceVirtualFile: VirtualFile,
  val sourceDocument: Document,
)

/** Translates offsets between one source and one generated text. */
interface KolarMapper<Data> {
  fun toSourceRange(start: Int, end: Int, fallbackToAnyMatch: Boolean, filter: (Data) -> Boolean): Sequence<KolarMatchedRange<Data>>
  fun toGeneratedRange(start: Int, end: Int, fallbackToAnyMatch: Boolean, filter: (Data) -> Boolean): Sequence<KolarMatchedRange<Data>>
  fun toSourceLocation(generatedOffset: Int, filter: ((Data) -> Boolean)? = null): Sequence<KolarMatchedLocation<Data>>
  fun toGeneratedLocation(sourceOffset: Int, filter: ((Data) -> Boolean)? = null): Sequence<KolarMatchedLocation<Data>>
}

fun interface KolarMapperFactory<Data> {
  fun create(mappings: List<KolarMapping<Data>>): KolarMapper<Data>
}

/** Mappers between generated codes and the source scripts they were made from. */
interface KolarMaps {
  fun get(code: KolarVirtualCode, sourceScript: KolarSourceScript): KolarMapper<KolarCodeInformation>
  fun forEach(code: KolarVirtualCode): Sequence<Pair<KolarSourceScript, KolarMapper<KolarCodeInformation>>>
}

/** Mappers between linked regions inside one generated code. */
interface KolarLinkedCodeMaps {
  fun get(code: KolarVirtualCode): KolarMapper<Any>?
}
