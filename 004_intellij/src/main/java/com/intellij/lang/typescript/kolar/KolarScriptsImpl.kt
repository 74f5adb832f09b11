/*
 * Keeps the source scripts of transpiled files and the cached mappers that translate offsets
 * between generated code and those sources. KolarScriptsImpl caches each source script under its
 * file path; on a miss it asks the file's transpilers for a KolarTranspiledFile and generates a
 * virtual code from the current document text. Creating a script also registers each embedded code
 * in the service's code-to-script map. KolarMapsImpl builds one mapper per code and source-script
 * id from either the code's own or its associated mappings, and KolarLinkedCodeMapsImpl builds one
 * per code from its linked-region mappings.
 */
package com.intellij.lang.typescript.kolar

import com.intellij.lang.typescript.kolar.sourceMap.KolarMapping
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

/**
 * Source scripts by id (the file path): made from the file's transpiler on first lookup, or from
 * a virtual code handed in; generated codes are kept in [KolarTranspilerServiceImpl].
 */
internal class KolarScriptsImpl(private val service: KolarTranspilerServiceImpl) : KolarScripts {
  /**
   * Keyed by the source file path, which is also each script's id; entries are added or replaced
   * by fromVirtualCode.
   */
  private val scripts = ConcurrentHashMap<String, KolarSourceScript>()

  /**
   * An id not in the cache is taken as a local file system path; when no file exists there, the
   * result is null.
   */
  override fun get(id: String): KolarSourceScript? =
    scripts[id] ?: com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(id)?.let { get(it) }

  override fun get(file: VirtualFile): KolarSourceScript? {
    scripts[file.path]?.let { return it }
    // Null comes back when the file has no document, no transpiler yields a KolarTranspiledFile,
    // or no virtual code is generated; the first matching transpiler wins.
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
    val transpiled = service.getTranspilers(file).firstNotNullOfOrNull { it.getFileInfo(file) as? KolarTranspiledFile } ?: return null
    // The snapshot is the document's current text, so unsaved edits are part of the generated
    // code.
    val code = transpiled.createVirtualCode(KolarScriptSnapshot(document.immutableCharSequence), KolarCodegenContext(service.project))
               ?: return null
    return fromVirtualCode(code, transpiled)
  }

  /**
   * Only cached scripts are searched, and the script itself is left out even if its own code lists
   * it.
   */
  override fun targetScripts(script: KolarSourceScript): Set<KolarSourceScript> =
    scripts.values.filterTo(HashSet()) { it !== script && it.serviceScript?.code?.associatedScriptMappings?.containsKey(script.id) == true }

  /**
   * The anonymous file info keeps the interface defaults, so inlay hints and hovers are returned
   * unchanged.
   */
  override fun fromVirtualCode(virtualCode: KolarVirtualCode): KolarSourceScript = fromVirtualCode(virtualCode, object : KolarFileInfo {})

  private fun fromVirtualCode(virtualCode: KolarVirtualCode, fileInfo: KolarFileInfo): KolarSourceScript {
    val sourceFile = virtualCode.fsVirtualFile
    // Fails with IllegalArgumentException instead of returning null when the source file has no
    // document.
    val sourceDocument = FileDocumentManager.getInstance().getDocument(sourceFile)
                         ?: throw IllegalArgumentException("No document for $sourceFile")
    val (serviceFile, serviceDocument) = service.virtualFileFor(virtualCode)
    val serviceScript = KolarServiceScript(virtualCode, serviceFile, serviceDocument, sourceFile, sourceDocument)
    val script = KolarSourceScript(sourceFile.path, sourceFile, sourceDocument,
                                   KolarScriptSnapshot(sourceDocument.immutableCharSequence), fileInfo, serviceScript)
    // Every embedded code points back to this script, so a position found in any of them resolves
    // to this source.
    forEachEmbeddedCode(virtualCode).forEach { service.virtualCodeToSourceScriptMap[it] = script }
    // Replaces any earlier script for the same path.
    scripts[script.id] = script
    return script
  }
}

/** One mapper per (generated code, source script), made from the code's mappings for that source. */
internal class KolarMapsImpl(private val scripts: KolarScripts) : KolarMaps {
  private val mappers = ConcurrentHashMap<Pair<KolarVirtualCode, String>, KolarMapper<KolarCodeInformation>>()

  override fun get(code: KolarVirtualCode, sourceScript: KolarSourceScript): KolarMapper<KolarCodeInformation> =
    mappers.computeIfAbsent(code to sourceScript.id) {
      // A code's own mappings apply when it is the script's service code or was generated from the
      // script's file; otherwise only the mappings it holds for that id are used, an empty list
      // when it holds none.
      val mappings: List<KolarMapping<KolarCodeInformation>> =
        if (sourceScript.serviceScript?.code === code || code.fsVirtualFile.path == sourceScript.id) code.mappings
        else code.associatedScriptMappings[sourceScript.id] ?: emptyList()
      com.intellij.lang.typescript.kolar.sourceMap.KolarSourceMapperWithOptimizedBinarySearchStorage(mappings)
    }

  /**
   * The code's own file comes first, then the associated ids; ids for which no source script is
   * found are skipped.
   */
  override fun forEach(code: KolarVirtualCode): Sequence<Pair<KolarSourceScript, KolarMapper<KolarCodeInformation>>> =
    (sequenceOf(code.fsVirtualFile.path) + code.associatedScriptMappings.keys.asSequence())
      .mapNotNull { id -> scripts[id]?.let { it to get(code, it) } }
}

internal class KolarLinkedCodeMapsImpl(@Suppress("unused") private val scripts: KolarScripts) : KolarLinkedCodeMaps {
  private val mappers = ConcurrentHashMap<KolarVirtualCode, KolarMapper<Any>>()

  /**
   * No mapper is built or cached for a code without linked mappings; callers get null.
   */
  override fun get(code: KolarVirtualCode): KolarMapper<Any>? =
    if (code.linkedCodeMappings.isEmpty()) null
    else mappers.computeIfAbsent(code) {
      com.intellij.lang.typescript.kolar.sourceMap.KolarSourceMapperWithOptimizedBinarySearchStorage(code.linkedCodeMappings)
    }
}
