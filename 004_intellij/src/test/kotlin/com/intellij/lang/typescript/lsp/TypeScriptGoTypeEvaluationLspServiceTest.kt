/*
 * Checks when getTsGoTypeService offers a TypeScript-Go type evaluator for a file. The choice
 * depends on the registry key typescript.ts-go.type-evaluator.path and on the project's TypeScript
 * package path. With the key empty, no service is found. With the key set to the npm tsgo binary,
 * setting the npm package as the project's TypeScript still gives none. Clearing that path gives a
 * service for main.ts, and its highlighting reports TS2322. The registry key is global, so finally
 * empties it again and disposes the project.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsGoInstallDir
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class TypeScriptGoTypeEvaluationLspServiceTest {
  @TempDir
  lateinit var dir: Path

  @Test
  @Timeout(120, unit = TimeUnit.SECONDS)
  fun `the type evaluator is offered only with its path set and no plain npm package and pulls diagnostics from tsgo`() = runBlocking {
    // Assigning a string to a number is the error whose TS2322 diagnostic the last assertion looks
    // for.
    val project = projectWith(dir, mapOf("tsconfig.json" to "{}", "main.ts" to "const n: number = \"a\";\n"))
    val pkg = tsGoInstallDir.resolve("node_modules/@typescript/native-preview").toString()
    val settings = TypeScriptCompilerSettings.getSettings(project)
    val evaluatorPath = Registry.get("typescript.ts-go.type-evaluator.path")
    try {
      val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("main.ts"))!!
      val psiFile = PsiManager.getInstance(project).findFile(file)!!
      assertNull(getTsGoTypeService(project, psiFile))

      evaluatorPath.setValue(getTypeScriptGoPackageInfo(pkg)!!.getBinaryExecutable().path)
      // the npm package as the project's TypeScript has no type evaluation support
      settings.typeScriptPackagePath = pkg
      assertNull(getTsGoTypeService(project, psiFile))
      settings.typeScriptPackagePath = ""
      val found = getTsGoTypeService(project, psiFile)!!
      assertEquals(file, found.file)
      val service = found.service as TypeScriptGoTypeEvaluationLspService
      // The service is found for main.ts, yet isAcceptable still reports false for that file; the
      // test requires both.
      assertFalse(service.isAcceptable(file))
      val errors = service.highlightSuspending(psiFile)!!
      assertTrue(errors.any { "TS2322" in it.description }, errors.toString())
    }
    finally {
      evaluatorPath.setValue("")
      Disposer.dispose(project)
    }
  }
}
