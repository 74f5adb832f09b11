/*
 * Covers how TypeScriptNodePackageWrapper converts between compiler settings and a selected Node
 * package. Reset maps a service directory ending in "lib/" to the package folder above it. Apply
 * writes a custom package back as a service directory. It writes the project's own node_modules
 * package as embedded-or-detected with no directory. A folder that does not exist makes apply
 * throw ConfigurationException.
 */
package com.intellij.lang.typescript.compiler.ui

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings.TypeScriptCompilerVersionType
import com.intellij.lang.typescript.projectWith
import com.intellij.openapi.options.ConfigurationException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class TypeScriptNodePackageWrapperTest {
  @Test
  fun `a service directory ending in lib selects the package, and a detected choice is stored as detection`(@TempDir dir: Path) {
    val packageJson = """{ "name": "typescript", "version": "5.4.2" }"""
    val project = projectWith(dir.resolve("p"), mapOf("node_modules/typescript/package.json" to packageJson))
    // Only the files are wanted here; the returned project is dropped.
    projectWith(dir.resolve("custom"), mapOf("ts/package.json" to packageJson))
    val settings = TypeScriptCompilerSettings().apply {
      versionType = TypeScriptCompilerVersionType.SERVICE_DIRECTORY
      // Reset must strip the trailing lib segment: ".../custom/ts/lib/" selects ".../custom/ts".
      typeScriptServiceDirectory = "${dir.resolve("custom")}/ts/lib/"
    }
    val wrapper = TypeScriptNodePackageWrapper(project, NodeJsInterpreterField(project), settings)
    wrapper.reset()
    // Backslashes are replaced because systemIndependentPath uses forward slashes on every
    // platform.
    assertEquals("${dir.resolve("custom")}/ts".replace('\\', '/'), wrapper.field.selected.systemIndependentPath)
    // The field now matches the settings, so nothing counts as modified yet.
    assertFalse(wrapper.isModified)

    wrapper.apply()
    assertEquals(TypeScriptCompilerVersionType.SERVICE_DIRECTORY, settings.versionType)
    // The stored directory is the package folder, not the lib path it was read from.
    assertEquals("${dir.resolve("custom")}/ts".replace('\\', '/'), settings.typeScriptServiceDirectory)

    // The project's own node_modules package counts as detected, not custom.
    wrapper.field.selected = NodePackage("${dir.resolve("p")}/node_modules/typescript")
    wrapper.apply()
    assertEquals(TypeScriptCompilerVersionType.EMBEDDED_OR_DETECTED, settings.versionType)
    assertNull(settings.typeScriptServiceDirectory)

    // Nothing exists at this path, so apply must refuse it.
    wrapper.field.selected = NodePackage("${dir.resolve("missing")}")
    assertThrows<ConfigurationException> { wrapper.apply() }
  }
}
