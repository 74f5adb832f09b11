/*
 * Checks that package discovery finds the TypeScript-Go native preview from an npm install.
 * Starting from the package folder or from its bin subfolder gives the same real package
 * directory, an executable tsgo binary and major version 7. A folder holding only a package.json
 * gives no package info, whether it is looked up from that folder or from node_modules.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.lang.typescript.tsGoInstallDir
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptGoPackageDiscoveryTest {
  @Test
  fun `the tsgo binary of an npm install is found from the package folder and from inside it`() {
    val packageDir = tsGoInstallDir.resolve("node_modules/@typescript/native-preview")
    for (start in listOf(packageDir, packageDir.resolve("bin"))) {
      val info = getTypeScriptGoPackageInfo(start.toString())!!
      assertEquals(TypeScriptGoPackageKind.NoSpte, info.kind)
      // Both sides go through toRealPath, so symbolic links or different spellings of the same
      // folder still compare equal.
      assertEquals(packageDir.toRealPath(), Path.of(info.packageDir.path).toRealPath())
      assertEquals("tsgo", info.binaryExecutable.name)
      assertTrue(Files.isExecutable(info.binaryExecutable.toNioPath()))
      assertEquals(7, info.version?.major)
    }
  }

  @Test
  fun `a package without its platform part is incomplete and gives no binary`(@TempDir dir: Path) {
    val packageDir = dir.resolve("node_modules/@typescript/native-preview")
    Files.createDirectories(packageDir)
    Files.writeString(packageDir.resolve("package.json"), """{"name": "@typescript/native-preview", "version": "7.0.0-dev.1"}""")
    assertNull(getTypeScriptGoPackageInfo(packageDir.toString()))
    assertNull(getTypeScriptGoPackageInfo(dir.resolve("node_modules").toString()))
  }
}
