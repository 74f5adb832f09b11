/*
 * Runs the tsgo language server installed under tsGoInstallDir against small temporary projects.
 * Three tests use the live server: diagnostics and member completion; CPU profiling and an
 * explicit GC request; and inlay hints that follow a changed global preference. A fourth builds
 * only the client descriptor and checks how each inlay hint preference becomes workspace
 * configuration. Every server test disposes its project in finally. Tests that change the global
 * inlay hint preferences restore the saved ones, because those preferences outlive the project.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.lang.typescript.compiler.InlayHintsPreferences
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.editing.getInlayHintsPreferences
import com.intellij.lang.typescript.editing.setInlayHintsPreferences
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsGoInstallDir
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.lsp.api.customization.LspInlayHintSupport
import com.intellij.psi.PsiManager
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.ConfigurationItem
import org.eclipse.lsp4j.InlayHintParams
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class TypeScriptGoLspServiceTest {
  @TempDir
  lateinit var dir: Path

  @Test
  @Timeout(120, unit = TimeUnit.SECONDS)
  fun `tsgo completes a declared member and reports a type error`() = runBlocking {
    // Zero-based lines: 0 the interface, 1 p, 2 the string assigned to a number, 3 "p." where
    // completion is asked.
    val text = """
      |interface Point { x: number; longName: string }
      |const p: Point = { x: 1, longName: "a" };
      |const n: number = p.longName;
      |p.
      |""".trimMargin()
    val project = projectWith(dir, mapOf("tsconfig.json" to """{"compilerOptions": {"strict": true}}""", "main.ts" to text))
    TypeScriptCompilerSettings.getSettings(project).typeScriptPackagePath =
      tsGoInstallDir.resolve("node_modules/@typescript/native-preview").toString()
    try {
      val service = project.service<TypeScriptGoLspService>()
      val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("main.ts"))!!
      val psiFile = PsiManager.getInstance(project).findFile(file)!!
      // the created service is the file's TypeScript service for the type engine, trace and completion
      assertSame(service, TypeScriptServiceHolder.getForFile(project, file))

      val errors = service.highlightSuspending(psiFile)!!
      // Exactly one TS2322 diagnostic is expected.
      val typeError = errors.single { "TS2322" in it.description }
      // Zero-based, so the third line, the one assigning p.longName to n.
      assertEquals(2, typeError.line)
      assertTrue("not assignable to type 'number'" in typeError.description, typeError.description)

      // lastIndexOf skips the "p." inside "p.longName"; the offset is just after the final dot.
      val offset = text.lastIndexOf("p.") + 2
      // Uses the element before the caret, or the file when there is none there.
      val parameters = CompletionParameters(psiFile.findElementAt(offset - 1) ?: psiFile, CompletionType.BASIC)
      val names = service.getCompletionItemsSuspending(file, FileDocumentManager.getInstance().getDocument(file)!!, offset, parameters)!!
        .map { it.name }
      assertTrue("longName" in names && "x" in names, names.toString())
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  @Timeout(120, unit = TimeUnit.SECONDS)
  fun `a CPU profile started and stopped gives a profile file, and tsgo runs a GC on request`() = runBlocking {
    // tsGoProject adds the strict tsconfig and points the settings at tsgo.
    val project = tsGoProject(mapOf("main.ts" to "export const n = 1;\n"))
    try {
      val service = project.service<TypeScriptGoLspService>()
      // The profile is written under the test's temp folder.
      service.startCPUProfile(dir.resolve("profiles").toString())
      val profile = service.stopCPUProfile()
      // Stopping must return a non-empty profile file.
      assertTrue(profile != null && Files.size(profile) > 0, "profile: $profile")
      // the request the service's runGC sends, which answers with an error if tsgo refuses it
      (service.lspClient!!.lsp4jServer as TypeScriptGoLsp4jServer).runGC().get(30, TimeUnit.SECONDS)
      // Makes the block return Unit, because JUnit runs only test methods that return void.
      Unit
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  @Timeout(180, unit = TimeUnit.SECONDS)
  fun `a changed inlay hint setting restarts tsgo, and its next hints follow the setting`() {
    val saved = getInlayHintsPreferences()
    // Variable type hints are turned off before the project and server start.
    setInlayHintsPreferences(InlayHintsPreferences(variableType = false))
    val project = tsGoProject(mapOf("main.ts" to "const n = \"ab\".length;\n"))
    try {
      val service = project.service<TypeScriptGoLspService>()
      val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("main.ts"))!!
      // hints() dereferences lspClient with !!, so this highlight pass is run first.
      runBlocking { service.highlightSuspending(PsiManager.getInstance(project).findFile(file)!!) }
      fun hints(): List<String> {
        // as the platform asks: its inlay hint customizer first, then the server for the file it opened there
        val customizer = service.lspClient!!.descriptor.lspCustomization.inlayHintCustomizer as LspInlayHintSupport
        assertTrue(customizer.shouldAskServerForInlayHints(file))
        // Waits until events already queued on the Swing thread have run, so the client read next
        // is current.
        SwingUtilities.invokeAndWait {}
        // Read again after the flush instead of reusing an earlier reference, because a restart
        // can replace the client.
        val client = service.lspClient!!
        client.ensureFileOpened(file)
        // Asks for hints over the first line only, where `n` is declared.
        val params = InlayHintParams(TextDocumentIdentifier(client.descriptor.getFileUri(file)), Range(Position(0, 0), Position(1, 0)))
        // A null reply counts as no hints. A label is either a plain string or parts whose values
        // are joined.
        return client.lsp4jServer.textDocumentService.inlayHint(params).get(30, TimeUnit.SECONDS).orEmpty()
          .map { hint -> hint.label.map({ it }, { parts -> parts.joinToString("") { it.value } }) }
      }
      assertEquals(emptyList<String>(), hints())
      setInlayHintsPreferences(InlayHintsPreferences(variableType = true))
      // With variable types on, `n = "ab".length` gets ": number".
      assertEquals(listOf(": number"), hints())
    }
    finally {
      setInlayHintsPreferences(saved)
      Disposer.dispose(project)
    }
  }

  /**
   * Writes a strict tsconfig plus the given files and points the compiler settings at the
   * installed tsgo package.
   */
  private fun tsGoProject(files: Map<String, String>) =
    projectWith(dir, mapOf("tsconfig.json" to """{"compilerOptions": {"strict": true}}""") + files).also {
      TypeScriptCompilerSettings.getSettings(it).typeScriptPackagePath =
        tsGoInstallDir.resolve("node_modules/@typescript/native-preview").toString()
    }

  /**
   * No server is started here; only the client descriptor's workspace configuration is read.
   */
  @Test
  fun `each inlay hint kind is configured from its own preference`() {
    val saved = getInlayHintsPreferences()
    // propertyDeclarationType true gives enabled true, and variableType false gives false.
    // literalParameterName true gives parameterNames "literals".
    setInlayHintsPreferences(InlayHintsPreferences(propertyDeclarationType = true, variableType = false, literalParameterName = true))
    try {
      val descriptor = TypeScriptGoLspClientDescriptor(projectWith(dir))
      @Suppress("UNCHECKED_CAST")
      val hints = (descriptor.getWorkspaceConfiguration(ConfigurationItem().apply { section = "typescript" }) as Map<String, Map<String, Map<String, Any>>>)["inlayHints"]!!
      assertEquals(true, hints["propertyDeclarationTypes"]!!["enabled"])
      assertEquals(false, hints["variableTypes"]!!["enabled"])
      assertEquals("literals", hints["parameterNames"]!!["enabled"])
    }
    finally {
      setInlayHintsPreferences(saved)
    }
  }
}
