/*
 * Checks that the Helm dependency generator, run from an editor on a Chart.yaml without a
 * dependencies key, appends a dependencies block to the editor's document. The block holds one
 * placeholder entry, and the caret is left on that entry's version.
 */
package com.intellij.kubernetes.helm

import com.intellij.ide.host.HostProject
import com.intellij.kubernetes.files
import com.intellij.kubernetes.ui.actions.GenerateHelmDependencyAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class GenerateHelmDependencyActionTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a dependency entry is added under a new dependencies key of Chart yaml with the caret on its version`() {
    files(dir, "demo/Chart.yaml" to "apiVersion: v2\nname: demo\nversion: 0.1.0\n")
    val project = HostProject(dir)
    val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("demo/Chart.yaml"))!!
    // the host's text editor on the file, as for the action invoked in the editor
    val editor = FileEditorManager.getInstance(project).run { openFile(file, true); selectedTextEditor!! }
    // EDITOR goes into the context next to PROJECT and VIRTUAL_FILE because the result is read
    // back from this editor's document and caret, not from the file on disk.
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.VIRTUAL_FILE, file)
      .add(CommonDataKeys.EDITOR, editor).build()
    val event = AnActionEvent(context, Presentation(), "test", null)
    val action = GenerateHelmDependencyAction()
    // update runs first and must leave the action enabled and visible for a Chart.yaml before
    // actionPerformed is called.
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    action.actionPerformed(event)

    val text = editor.document.text
    // The three original lines stay as they were; a new dependencies key follows with one list
    // item that has an empty name, version 1.0.0 and a repository prefix, then a blank line.
    assertEquals("apiVersion: v2\nname: demo\nversion: 0.1.0\ndependencies:\n- name: \n  version: 1.0.0\n  repository: https://\n\n", text)
    // The chart's own version 0.1.0 does not contain 1.0.0, so indexOf finds the placeholder
    // version, which is where the caret must sit.
    assertEquals(text.indexOf("1.0.0"), editor.caretModel.offset)
  }
}
