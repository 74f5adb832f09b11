/*
 * Defines ScriptBlockTranspiler, which exposes the `<script>` body of a .fw file as TypeScript
 * through one mapping segment. It then runs an end-to-end test against the tsgo installed under
 * tsGoInstallDir. A type error in the script must come back at the framework file's own line, and
 * hover on a script identifier must come from tsgo.
 */
package com.intellij.lang.typescript.kolar

import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.kolar.sourceMap.KolarMapping
import com.intellij.lang.typescript.lsp.TypeScriptGoLspService
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsGoInstallDir
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiElementBase
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** A framework transpiler as a framework plug-in registers one: the `<script>` block of a `.fw` file is its TypeScript. */
class ScriptBlockTranspiler : KolarTranspiler {
  override fun isEnabled(file: VirtualFile): Boolean = file.extension == "fw"
  override fun isHighlightingCandidate(file: VirtualFile): Boolean = isEnabled(file)
  /**
   * Files other than .fw get no transpiled info.
   */
  override fun getFileInfo(file: VirtualFile): KolarFileInfo? = if (isEnabled(file)) ScriptBlock(file) else null

  private class ScriptBlock(private val file: VirtualFile) : KolarTranspiledFile {
    override fun createVirtualCode(snapshot: KolarScriptSnapshot, ctx: KolarCodegenContext): KolarVirtualCode {
      // Requires both tags in the text; the generated code starts right after "<script>",
      // including its newline.
      val start = snapshot.text.indexOf("<script>") + "<script>".length
      val end = snapshot.text.indexOf("</script>")
      val all = KolarCodeInformation(verification = true, completion = true, semantic = true, navigation = true)
      // The whole block is one run starting at `start`, so any source offset inside it maps to
      // generated offset (offset - start).
      return KolarVirtualCode(file.path, file, KolarScriptSnapshot(snapshot.text.substring(start, end)),
                              listOf(KolarMapping(intArrayOf(start), intArrayOf(0), intArrayOf(end - start), data = all)), emptyMap())
    }
  }
}

class KolarTypeScriptLspServiceTest {
  private class Leaf(text: String) : PsiElementBase(text)

  @Test
  @Timeout(120, unit = TimeUnit.SECONDS)
  fun `hover on a script identifier of a transpiled file comes from tsgo through the generated code`(@TempDir dir: Path) = runBlocking {
    val text = "<template>{{ total }}</template>\n<script>\nconst total = 1 + 2;\nconst n: number = 'a';\n</script>\n"
    val project = projectWith(dir, mapOf("tsconfig.json" to """{"compilerOptions": {"strict": true}}""", "App.fw" to text))
    /**
     * Points the compiler settings at the installed native-preview package.
     */
    TypeScriptCompilerSettings.getSettings(project).typeScriptPackagePath =
      tsGoInstallDir.resolve("node_modules/@typescript/native-preview").toString()
    try {
      val service = project.service<TypeScriptGoLspService>()
      val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("App.fw"))!!
      assertTrue(service.isAcceptable(file))
      // diagnostics of the generated code come back at the framework file's own lines
      val error = service.highlightSuspending(PsiManager.getInstance(project).findFile(file)!!)!!.single()
      assertEquals(3, error.line)

      val offset = text.indexOf("total = ")
      val total = Leaf("total")
      // The three leaves join to the full text, with `total` covering the 5 characters at the
      // declaration.
      JSFileImpl(project, file, text).add(Leaf(text.substring(0, offset)), total, Leaf(text.substring(offset + 5)))
      val hover = ReadAction.compute<String?> { service.getQuickInfoAt(total, file).get()?.displayString }
      assertEquals("const total: number", hover)
    }
    finally {
      // Disposing the project is done in finally so it happens even when an assertion fails.
      Disposer.dispose(project)
    }
  }
}
