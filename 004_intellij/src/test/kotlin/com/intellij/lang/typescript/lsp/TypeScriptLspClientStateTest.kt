/*
 * Drives TypeScriptLspClientState with a client whose command line is the no-op program true. It
 * checks which didOpen, didChange and didClose notifications each update produces, given the set
 * of files the server should hold. The local update function passes each document with its
 * modification stamp and runs the returned state updates right away. It then renders the commands
 * as short strings through describe. Because the updates run after every call, the next call is
 * compared against what was just sent.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerCommand
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerDidChangeNotification
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerDidCloseNotification
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerDidOpenNotification
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerUpdateCommand
import com.intellij.lang.typescript.projectWith
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspClientManager
import com.intellij.platform.lsp.impl.LspClientImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class TypeScriptLspClientStateTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Only the file name is kept from each URI, so the expected strings do not depend on the
   * temporary folder. A change must carry exactly one content change, since single() throws
   * otherwise.
   */
  private fun describe(command: LspServerCommand): String = when (command) {
    is LspServerDidOpenNotification -> "open ${command.uri.substringAfterLast('/')} v${command.version}: ${command.text}"
    is LspServerDidChangeNotification -> "change ${command.params.textDocument.uri.substringAfterLast('/')}: ${command.params.contentChanges.single().text}"
    is LspServerDidCloseNotification -> "close ${command.uri.substringAfterLast('/')}"
    else -> command.toString()
  }

  @Test
  fun `opens, changes and closes follow the files the server should hold, in that order`() {
    val project = projectWith(dir, mapOf("a.ts" to "let a = 1", "b.ts" to "let b = 2", "c.ts" to "let c = 3"))
    val descriptor = object : TypeScriptLspClientDescriptor(project, "test") {
      override fun createCommandLine(): GeneralCommandLine = GeneralCommandLine("true")
    }
    val client = LspClientImpl(project, descriptor, LspClientManager.getInstance(project))
    val state = TypeScriptLspClientState(client, TypeScriptLspClientState.CommandFactory(client))
    val (a, b, c) = listOf("a.ts", "b.ts", "c.ts").map { LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(it))!! }
    val documents = FileDocumentManager.getInstance()

    fun update(vararg files: VirtualFile): List<String> {
      val contents = files.associateWith { documents.getDocument(it)!! }
      // Modification stamps go beside the documents; repeating a call with unchanged stamps is
      // expected to send nothing.
      val (commands, updates) = state.getCommandsWithStateUpdate(LspServerUpdateCommand(contents.mapValues { it.value.modificationStamp }, contents))
      updates.forEach { it() }
      return commands.map(::describe)
    }

    // The order of the two opens is not fixed, so this check compares sets.
    assertEquals(setOf("open a.ts v0: let a = 1", "open b.ts v0: let b = 2"), update(a, b).toSet())
    // nothing changed, nothing sent
    assertEquals(emptyList<String>(), update(a, b))

    documents.getDocument(a)!!.setText("let a = 10")
    // Replacing b with c while a is edited gives, in this order, the open of c, the change of a
    // with its full new text, and the close of b.
    assertEquals(listOf("open c.ts v0: let c = 3", "change a.ts: let a = 10", "close b.ts"), update(a, c))
    // An empty update closes every file still held; the result is sorted because the close order
    // is not fixed.
    assertEquals(listOf("close a.ts", "close c.ts"), update().sorted())
  }
}
