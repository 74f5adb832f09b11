/*
 * Runs the TraceTypeScriptServiceTypeEvaluator action against a hand-built setup. The setup has a
 * PSI file whose variable p carries the built-in type number. It adds a proxy TypeScriptService
 * whose evaluation support records every command and answers with a Point type, and an editor
 * whose selection covers p. While the tracer dialog is open, the test dialog callback runs a
 * traced request and checks that PSI caches are invalidated and that the response is counted. A
 * second request after the dialog closes must not be counted. The recorded command's range and the
 * logged comparison of both types are checked last.
 */
package com.intellij.lang.typescript.tsc

import com.google.gson.JsonParser
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeOwner
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeCommand
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsc.types.TscNamedType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiManagerImpl
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.application
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path
import java.util.logging.Handler
import java.util.logging.LogRecord
import javax.swing.JPanel

class TraceTypeScriptServiceTypeEvaluatorTest {
  /**
   * Leaf and Variable are PSI elements built from text; only Variable reports a type, which the
   * log line shows as the evaluator's type.
   */
  private class Leaf(text: String) : PsiElementBase(text)
  private class Variable(text: String, private val type: JSType) : PsiElementBase(text), JSTypeOwner {
    override fun getJSType(): JSType = type
  }

  @Test
  fun `the trace asks the service for the selected element's type and logs it beside the built-in evaluator's`(@TempDir dir: Path) {
    val text = "let p = new Point()"
    val project = projectWith(dir, mapOf("a.ts" to text))
    val vf = LocalFileSystem.getInstance().findFileByPath("$dir/a.ts")!!
    // The children spell out the file text exactly. "let " covers offsets 0 to 4 and p covers 4 to
    // 5, so the selection 4..5 lands on the Variable.
    val file = JSFileImpl(project, vf, text).add(Leaf("let "), Variable("p", TscNamedType("number", JSTypeSource.EMPTY)), Leaf(" = new Point()"))
    (PsiManager.getInstance(project) as PsiManagerImpl).registerFile(vf, file as JSFileImpl)

    val commands = mutableListOf<TypeScriptServiceQueueCommand<*, *>>()
    // Every command is recorded and receives the same JSON reply, whatever its kind.
    val support = object : TypeScriptServiceEvaluationSupportBase(project) {
      @Suppress("UNCHECKED_CAST")
      override suspend fun <T> executeCommandOnRequestQueue(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, T?>): T? {
        commands += command
        command.onServiceTaskCompleted(true) // as the service's queue reports an executed request
        // The reply's symbol name Point is what the log line must show as the service's type.
        return JsonParser.parseString("""{"flags": 524288, "symbol": {"escapedName": "Point", "flags": 32}}""").asJsonObject as T
      }
    }
    // The proxy answers only isAcceptable and getTypeEvaluationSupport and throws for any other
    // method. The test therefore fails if the action needs more of the service.
    project.service<TypeScriptServiceHolder>().add(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TypeScriptService::class.java)) { _, method, _ ->
      when (method.name) {
        "isAcceptable" -> true
        "getTypeEvaluationSupport" -> support
        else -> throw UnsupportedOperationException(method.name)
      }
    } as TypeScriptService)
    TypeScriptCompilerSettings.getSettings(project).useTypesFromServer = true

    val document = FileDocumentManager.getInstance().getDocument(vf)!!
    // The editor supplies the document, the project, a panel and a selection model fixed at
    // offsets 4 to 5, the p of let p.
    val editor = object : UserDataHolderBase(), Editor {
      override fun getDocument() = document
      override fun getProject() = project
      override fun getComponent() = JPanel()
      override fun getSelectionModel() = object : SelectionModel {
        override fun hasSelection() = true
        override fun getSelectionStart() = 4
        override fun getSelectionEnd() = 5
      }
    }
    // The text editor is registered with FileEditorManager for a.ts and wraps the editor above.
    FileEditorManager.getInstance(project).addEditor(object : UserDataHolderBase(), TextEditor {
      override fun getEditor() = editor
      override fun getComponent() = JPanel()
      override fun getFile() = vf
    })

    val logged = mutableListOf<String>()
    // The handler listens on the logger named "#" plus the action's class name and is removed in
    // finally.
    val logger = java.util.logging.Logger.getLogger("#" + TraceTypeScriptServiceTypeEvaluator::class.java.name)
    val handler = object : Handler() {
      override fun publish(record: LogRecord) { logged += record.message }
      override fun flush() {}
      override fun close() {}
    }
    logger.addHandler(handler)
    val action = ActionManager.getInstance().getAction("TraceTypeScriptServiceTypeEvaluator") as TraceTypeScriptServiceTypeEvaluator
    val stats = application.service<TypeScriptCompilerServiceStatisticsCollector>()
    // The count is read before the action runs, so the checks below are relative to it.
    val received = stats.responsesReceived
    // while the tracer dialog is open a traced request counts in the dialog's "Responses received"
    val previousDialog = TestDialogManager.setTestDialog {
      val modificationCount = PsiModificationTracker.getInstance(project).modificationCount
      action.requestAndEvaluateType(project)
      assertTrue(PsiModificationTracker.getInstance(project).modificationCount > modificationCount, "caches are cleared first")
      assertEquals(received + 1, stats.responsesReceived)
      Messages.OK
    }
    try {
      // actionPerformed shows the dialog, and the callback makes the one counted request. The
      // request after OK closes the dialog must leave the count unchanged.
      action.actionPerformed(AnActionEvent(SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).build(), Presentation(), "test", null))
      action.requestAndEvaluateType(project)
      assertEquals(received + 1, stats.responsesReceived, "closing the dialog stops the counting")
    }
    finally {
      TestDialogManager.setTestDialog(previousDialog)
      logger.removeHandler(handler)
    }

    val range = (commands.first() as TypeScriptGetElementTypeCommand).args.range
    assertEquals(listOf(0, 4, 0, 5), listOf(range.start.line, range.start.character, range.end.line, range.end.character))
    // The log line pairs Point from the service's reply with number, the type that Variable
    // carries.
    assertTrue(logged.first().endsWith("typeFromService: Point, typeFromEvaluator: number"), logged.first())
  }
}
