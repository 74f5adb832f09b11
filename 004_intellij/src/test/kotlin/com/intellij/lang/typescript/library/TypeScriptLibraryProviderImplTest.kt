/*
 * Checks which bundled lib files TypeScriptLibraryProviderImpl picks for a tsconfig. The libraries
 * come from a fake bundled folder whose files reference each other with `/// <reference lib>`. A
 * temporary system property points the provider at that folder. The result is the full reference
 * closure. An explicit lib list overrides the target, a target alone picks its default lib, and
 * noLib yields nothing.
 */
package com.intellij.lang.typescript.library

import com.intellij.lang.typescript.projectWith
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptLibraryProviderImplTest {
  /**
   * Reference chains: es2020 leads to es2019, then es2015, then es5. es6 and lib.d.ts each add
   * dom.
   */
  private val libs = mapOf(
    "lib.d.ts" to "/// <reference lib=\"es5\" />\n/// <reference lib=\"dom\" />",
    "lib.es5.d.ts" to "interface Array<T> {}",
    "lib.es6.d.ts" to "/// <reference lib=\"es2015\" />\n/// <reference lib=\"dom\" />",
    "lib.es2015.d.ts" to "/// <reference lib=\"es5\" />",
    "lib.es2019.d.ts" to "/// <reference lib=\"es2015\" />",
    "lib.es2020.d.ts" to "/// <reference lib=\"es2019\" />",
    "lib.dom.d.ts" to "interface Document {}",
  )

  private fun librariesFor(dir: Path, tsconfig: String): Set<String> {
    val bundled = dir.resolve("bundled")
    // createDirectories returns the lib folder and does nothing when it already exists, so calling
    // it for every file is harmless.
    for ((name, text) in libs) Files.createDirectories(bundled.resolve("lib")).resolve(name).let { Files.writeString(it, text) }
    val project = projectWith(dir.resolve("project"), mapOf("tsconfig.json" to tsconfig, "src/a.ts" to "export const a = 1"))
    // The previous value is kept so the finally block can restore or clear the property for other
    // tests.
    val previous = System.setProperty("typescript.bundled.dir", bundled.toString())
    try {
      val file = LocalFileSystem.getInstance().findFileByPath("${dir.resolve("project")}/src/a.ts")!!
      return TypeScriptLibraryProviderImpl(project).getPredefinedLibraries(file).map { it!!.name }.toSet()
    }
    finally {
      if (previous == null) System.clearProperty("typescript.bundled.dir") else System.setProperty("typescript.bundled.dir", previous)
    }
  }

  @Test
  fun `explicit libs replace the target and pull in what they reference`(@TempDir dir: Path) {
    // ES2020 pulls es2019, es2015 and es5, and dom adds itself. The es5 target is ignored, so
    // lib.d.ts is absent.
    assertEquals(setOf("lib.es2020.d.ts", "lib.es2019.d.ts", "lib.es2015.d.ts", "lib.es5.d.ts", "lib.dom.d.ts"),
                 librariesFor(dir, """{ "compilerOptions": { "target": "es5", "lib": ["ES2020", "dom"] } }"""))
  }

  @Test
  fun `noLib gives no libraries even with a lib list`(@TempDir dir: Path) {
    assertEquals(emptySet<String>(), librariesFor(dir, """{ "compilerOptions": { "noLib": true, "lib": ["dom"] } }"""))
  }

  @Test
  fun `a target alone gives its default lib`(@TempDir dir: Path) {
    // ES2015 selects lib.es6.d.ts, which adds es2015 (and through it es5) and dom.
    assertEquals(setOf("lib.es6.d.ts", "lib.es2015.d.ts", "lib.es5.d.ts", "lib.dom.d.ts"),
                 librariesFor(dir, """{ "compilerOptions": { "target": "ES2015" } }"""))
  }
}
