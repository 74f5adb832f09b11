/*
 * Checks that closing the editor of a Go file clears the optimized imports stored for that file in
 * GoOptimizedImportsState, and that no editor is left open. The file is opened in a text editor
 * and its imports are recorded before closeFile is called.
 */
package com.selradex.codeInsight.imports

import com.intellij.ide.host.HostProject
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoOptimizedImportsTrackerTest {
  @Test
  fun `closing a Go file's editor clears the imports kept for it`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("main.go"), "package main\n")
    val project = HostProject(dir)
    try {
      val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("main.go"))!!
      val manager = FileEditorManager.getInstance(project) as FileEditorManagerEx
      // openFile must yield exactly one editor, and it must be a text editor, or the assertion
      // fails.
      assertTrue(manager.openFile(file, true).single() is TextEditor)
      val state = GoOptimizedImportsState.getInstance(project)
      state.addOptimizedImports(file, setOf(GoImport("fmt")))

      manager.closeFile(file)

      // After closing, the state returns an empty set rather than null.
      assertEquals(emptySet<GoImport>(), state.getOptimizedImports(file))
      assertEquals(emptyList<Any>(), manager.openFiles.toList())
    }
    finally {
      // The project is disposed even when an assertion fails.
      project.dispose()
    }
  }
}
