/*
 * Runs createResourceFromTemplateAction on a HostProject rooted in the temporary folder, with
 * dialogs answered OK. It checks that deployment.yaml is written from the Deployment template, is
 * the only open editor, and is left alone by a second run.
 */
package com.intellij.kubernetes.ui

import com.intellij.ide.host.HostProject
import com.intellij.kubernetes.ui.actions.createResourceFromTemplateAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class KubernetesCreateResourceActionTest {
  @TempDir
  lateinit var dir: Path

  @AfterEach
  fun resetDialogs() {
    // The test dialog is global, so it goes back to DEFAULT after the test.
    TestDialogManager.setTestDialog(TestDialog.DEFAULT)
  }

  @Test
  fun `a resource from a template is created in the view's folder and opened, an existing file is kept`() {
    TestDialogManager.setTestDialog(TestDialog.OK)
    val project = HostProject(dir)
    runBlocking { createResourceFromTemplateAction(project) }
    val text = dir.resolve("deployment.yaml").readText()
    // The text is checked for its kind and for a two-space-indented name line rather than compared
    // whole.
    assertTrue("kind: Deployment" in text && "  name: deployment\n" in text, text)
    val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("deployment.yaml"))
    assertEquals(listOf(file), FileEditorManager.getInstance(project).openFiles.toList())

    // Overwriting the file with kept and running the action again shows that an existing file is
    // not replaced.
    dir.resolve("deployment.yaml").writeText("kept")
    runBlocking { createResourceFromTemplateAction(project) }
    assertEquals("kept", dir.resolve("deployment.yaml").readText())
  }
}
