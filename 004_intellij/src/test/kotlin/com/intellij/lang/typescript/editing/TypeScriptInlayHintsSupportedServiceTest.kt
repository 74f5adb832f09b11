/*
 * Tracks whether inlay hints are supported per service session. ServerService answers a few
 * service calls with fixed values and lets the test change its session id. An unrelated error
 * leaves hints supported. The known "Unexpected node" failure turns them off for the rest of that
 * session, even after a later success. A new session yields ProbeAfterFailure, which goes back to
 * supported on success or off again on the same failure. A service older than 4.4 is unsupported
 * from the start.
 */
package com.intellij.lang.typescript.editing

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSFileHighlightingInfo
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.text.SemVer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path

class TypeScriptInlayHintsSupportedServiceTest {
  /** A tsserver service of the given version whose session id the test moves on. */
  private class ServerService(version: String) : TypeScriptServerServiceImpl(),
    TypeScriptService by serviceAnswering(mapOf("isAcceptable" to true, "isDisabledByContext" to false,
                                                "getServiceVersion" to SemVer.parseFromText(version))) {
    /**
     * The session id reported to the hints service; the test sets 2 and 3 to simulate new
     * sessions.
     */
    var session = 1L
    override val currentSessionId: Long get() = session

    /**
     * Returns no annotations.
     */
    override suspend fun updateFilesAndGetAnnotations(
      file: PsiFile, originalFile: VirtualFile, normalizedFileName: String,
      highlightingInfo: JSFileHighlightingInfo, tsConfig: TypeScriptConfig?,
    ): List<JSAnnotationError>? = null
  }

  /**
   * Writes a.ts and registers the service in the project's holder, so lookups for the returned
   * file find it.
   */
  private fun fileIn(dir: Path, service: TypeScriptServerServiceImpl): PsiFile {
    val project = projectWith(dir, mapOf("a.ts" to "foo(1)"))
    project.service<TypeScriptServiceHolder>().add(service as TypeScriptService)
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("$dir/a.ts")!!)!!
  }

  @Test
  fun `a known failure turns hints off for its session and a success in a later session turns them back on`(@TempDir dir: Path) {
    val service = ServerService("5.4.2")
    val file = fileIn(dir, service)
    val hints = TypeScriptInlayHintsSupportedService.service(file.project)
    // The known failure: the common prefix followed by "Debug Failure. Unexpected node." and a
    // visitForDisplayParts frame.
    val failure = "Error processing request. Debug Failure. Unexpected node.\n    at visitForDisplayParts (tsserver.js:1)"

    assertEquals(InlayHintsServiceSupported.ServiceSupported, hints.getSupported(file))
    // Same prefix without the known failure text, so support is unchanged.
    hints.reportStatus(service, false, "Error processing request. Something else")
    assertEquals(InlayHintsServiceSupported.ServiceSupported, hints.getSupported(file))

    hints.reportStatus(service, false, failure)
    assertEquals(InlayHintsServiceSupported.UnsupportedOrFailed, hints.getSupported(file))
    // A success in the failing session 1 does not lift the block.
    hints.reportStatus(service, true, null)
    assertEquals(InlayHintsServiceSupported.UnsupportedOrFailed, hints.getSupported(file))

    service.session = 2
    // A new session after a failure allows one probe instead of staying off.
    assertEquals(InlayHintsServiceSupported.ProbeAfterFailure, hints.getSupported(file))
    hints.reportStatus(service, false, failure)
    assertEquals(InlayHintsServiceSupported.UnsupportedOrFailed, hints.getSupported(file))

    service.session = 3
    assertEquals(InlayHintsServiceSupported.ProbeAfterFailure, hints.getSupported(file))
    hints.reportStatus(service, true, null)
    assertEquals(InlayHintsServiceSupported.ServiceSupported, hints.getSupported(file))
  }

  @Test
  fun `services before TypeScript 4_4 give no hints`(@TempDir dir: Path) {
    val file = fileIn(dir, ServerService("4.3.5"))
    // Asked through the companion for the file; version 4.3.5 is below 4.4, so no hints even
    // without any reported status.
    assertEquals(InlayHintsServiceSupported.UnsupportedOrFailed, TypeScriptInlayHintsSupportedService.getSupported(file))
  }
}

/** A [TypeScriptService] answering the named methods with the given values; nothing else may be called. */
private fun serviceAnswering(answers: Map<String, Any?>): TypeScriptService =
  Proxy.newProxyInstance(TypeScriptService::class.java.classLoader, arrayOf(TypeScriptService::class.java)) { _, method, _ ->
    if (method.name in answers) answers[method.name] else throw UnsupportedOperationException(method.name)
  } as TypeScriptService
