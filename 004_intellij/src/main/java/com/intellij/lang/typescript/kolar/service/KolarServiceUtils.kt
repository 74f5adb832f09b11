/*
 * Routes editor and LSP requests from a source file to the service script that serves it.
 * getScriptContext picks the service script and source script for a file. Both withServerOffset
 * variants use that context to translate the offset and run a callback against the service file or
 * document, and run it on the original input when there is no context. getScriptContextForLspUri
 * resolves an LSP URI to a file and takes a read action only if none is held. URI converters and
 * wrappers adapt lsp4j hints and hovers to TypeScript types.
 */
package com.intellij.lang.typescript.kolar.service

import com.intellij.lang.typescript.kolar.KolarTranspilerService
import com.intellij.lang.typescript.kolar.TypeScriptHover
import com.intellij.lang.typescript.kolar.TypeScriptInlayHint
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.eclipse.lsp4j.Hover
import org.eclipse.lsp4j.InlayHint
import java.util.concurrent.Callable

@RequiresReadLock
internal fun KolarTranspilerService.getScriptContext(file: VirtualFile): KolarScriptContext {
  ThreadingAssertions.assertReadAccess()

  // A file with no known script gets a context with neither service nor source.
  val sourceScript = scripts[file] ?: return KolarScriptContext(null, null)
  // Prefer a service script of a target script, then the source script's own one
  val serviceScriptContext =
    scripts.targetScripts(sourceScript)
      .firstNotNullOfOrNull { it.serviceScript }
      ?.let { KolarScriptContext(it, sourceScript) }
    ?: if (sourceScript.associatedOnly) {
      // An associated-only script keeps its source but has no service, so withServerOffset passes
      // the original position through unchanged.
      KolarScriptContext(null, sourceScript)
    }
    else sourceScript.serviceScript?.let { KolarScriptContext(it, sourceScript) }
    ?: KolarScriptContext(null, null)
  return serviceScriptContext
}

internal fun <T> KolarTranspilerService.withServerOffset(
  document: Document,
  sourceOffset: Int,
  code: (Document, Int) -> T,
): T? {
  val file = FileDocumentManager.getInstance().getFile(document)
  if (file == null) {
    return code(document, sourceOffset)
  }

  val (service, source) = getScriptContext(file)
  // With either part missing the callback sees the original document and offset; once a context
  // exists, a failed offset translation or a missing server document returns null instead of
  // falling back to the source position.
  return if (source == null || service == null) {
    code(document, sourceOffset)
  }
  else {
    val serverFile = service.serviceVirtualFile
    val serverOffset = toGeneratedOffset(service, source, sourceOffset)
    if (serverOffset != null) {
      val serverDocument = FileDocumentManager.getInstance().getDocument(serverFile)
      if (serverDocument == null) {
        null
      }
      else {
        code(serverDocument, serverOffset)
      }
    }
    else {
      null
    }
  }
}

/**
 * Same routing as the Document overload, but needs no document lookup, so the only null result
 * comes from a failed offset translation.
 */
internal fun <T> KolarTranspilerService.withServerOffset(
  file: VirtualFile,
  sourceOffset: Int,
  code: (VirtualFile, Int) -> T,
): T? {
  val (service, source) = getScriptContext(file)
  return if (source == null || service == null) {
    code(file, sourceOffset)
  }
  else {
    val serverFile = service.serviceVirtualFile
    val serverOffset = toGeneratedOffset(service, source, sourceOffset)
    if (serverOffset != null) {
      code(serverFile, serverOffset)
    }
    else {
      null
    }
  }
}

/**
 * Unacceptable or unresolvable files yield an empty context, so callers need no separate check.
 */
internal fun KolarTranspilerService.getScriptContextForLspUri(uri: String): KolarScriptContext {
  val file = findFileByLspUri(uri) ?: return KolarScriptContext(null, null)
  val app = ApplicationManager.getApplication()
  return if (app.isReadAccessAllowed) {
    if (!isAcceptable(file)) {
      KolarScriptContext(null, null)
    }
    else {
      getScriptContext(file)
    }
  }
  else {
    // Without read access the lookup runs as a non-blocking read action and the calling thread
    // waits for its result.
    ReadAction
      .nonBlocking(Callable {
        if (!isAcceptable(file)) {
          KolarScriptContext(null, null)
        }
        else {
          getScriptContext(file)
        }
      })
      .executeSynchronously()
  }
}

internal fun findFileByLspUri(uri: String): VirtualFile? =
  LocalFileSystem.getInstance().findFileByPath(normalizeLspUriForIde(uri))

internal fun normalizeLspUriForIde(uri: String): String =
  uri.replace("%3A", ":").removePrefix("file://")

internal fun normalizeIdeUriForLsp(uri: String): String =
  "file://" + uri.replace(":", "%3A")

internal fun List<InlayHint>.wrap(): List<TypeScriptInlayHint> =
  map { LspTypeScriptInlayHint(it) }

/**
 * Every element must have been produced by wrap, since the cast throws otherwise.
 */
internal fun List<TypeScriptInlayHint>.unwrap(): List<InlayHint> =
  map { (it as LspTypeScriptInlayHint).inlayHint }

internal fun Hover.wrap(): TypeScriptHover =
  LspTypeScriptHover(this)

internal fun TypeScriptHover.unwrap(): Hover =
  (this as LspTypeScriptHover).hover
