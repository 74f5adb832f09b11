/*
 * Drives completion of a member after "obj." through the symbol-aware contributor, using a fake
 * TypeScript service. It then runs again with symbol support switched off. The fake support
 * records each request and answers with fixed JSON, parsed by the request's own command, so the
 * contributor's result handling really runs. The first run checks which items survive, which one
 * navigates to a declaration in another file, that the other contributor's variant comes after
 * them, and that the process is marked. The second run checks that only the other contributor's
 * variant remains and that no request is sent.
 */
package com.intellij.javascript.typescript.service

import com.google.gson.JsonParser
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProcessEx
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionService
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceResult
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Position
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionItem
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetCompletionSymbolsRequestArgs
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiManagerImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JPanel

class TypeScriptServiceCompletionWithSymbolsContributorTest {
  private class Leaf(text: String) : PsiElementBase(text)
  /**
   * A named JSExpression leaf, used both for the qualifier obj and for the declaration target
   * size.
   */
  private class Name(text: String) : PsiElementBase(text), JSExpression
  private class Reference : PsiElementBase(), JSReferenceExpression {
    override fun hasQualifier() = true
  }
  private class Process : UserDataHolderBase(), CompletionProcessEx

  /**
   * A second contributor that always adds fromOther, used to see where its variants land relative
   * to the service's items.
   */
  private val other = object : CompletionContributor() {
    override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
      result.addElement(LookupElementBuilder.create("fromOther"))
    }
  }

  @Test
  fun `members come from the service's symbols before the other contributors, or only from those without symbol support`(@TempDir dir: Path) {
    // a.ts holds the text being completed; b.ts holds the declaration the size item points at.
    val project = projectWith(dir, mapOf("a.ts" to "obj.le", "b.ts" to "export const size = 1"))
    val vf = LocalFileSystem.getInstance().findFileByPath("$dir/a.ts")!!
    val position = Leaf("le")
    // The tree mirrors obj.le: a qualified reference whose children are obj, the dot and the leaf
    // at the caret.
    JSFileImpl(project, vf, "obj.le").add(Reference().add(Name("obj"), Leaf("."), position))
    // a member declared in another file: its declaration is a node (range, parent with the file name)
    val declared = Name("size")
    // Registering a PSI file for b.ts lets findPsiDeclarations reach it. The prefix "export const
    // " is 13 characters long, so declared starts at offset 13, which is where the answer's range
    // points.
    val bFile = LocalFileSystem.getInstance().findFileByPath("$dir/b.ts")!!
    (PsiManager.getInstance(project) as PsiManagerImpl).registerFile(bFile, JSFileImpl(project, bFile, "export const size = 1")
      .add(Leaf("export const "), declared, Leaf(" = 1")) as JSFileImpl)
    val asked = mutableListOf<TypeScriptGetCompletionSymbolsRequestArgs>()
    val answer = """{"ideProjectId": 1, "ideTypeCheckerId": 2, "items": [
      {"label": "length", "detail": "number", "symbol": {"escapedName": "length"}},
      {"label": "size", "symbol": {"escapedName": "size", "flags": 4, "declarations": [{
        "range": {"start": {"line": 0, "character": 13}, "end": {"line": 0, "character": 17}}, "parent": {"fileName": "$dir/b.ts"}}]}},
      {"label": "then", "insertText": "(await obj).then"}]}"""
    // Casts every command's arguments to completion symbol args, so any other kind of request
    // throws.
    val support = object : TypeScriptServiceEvaluationSupportBase(project) {
      override suspend fun <T> executeCommandOnRequestQueue(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, T?>): T? {
        asked += command.arguments as TypeScriptGetCompletionSymbolsRequestArgs
        return command.processResult(TypeScriptServiceResult(JsonParser.parseString(answer)))
      }
    }
    // The proxy reads this on each call, so flipping it later changes the service's answer without
    // rebuilding the service.
    var supportsSymbols = true
    // The service accepts everything, has type evaluation enabled and hands out the fake support;
    // any method beyond these four throws.
    project.service<TypeScriptServiceHolder>().add(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TypeScriptService::class.java)) { _, method, _ ->
      when (method.name) {
        "isAcceptable", "isTypeEvaluationEnabled" -> true
        "getTypeEvaluationSupport" -> support
        "supportsCompletionSymbols" -> supportsSymbols
        else -> throw UnsupportedOperationException(method.name)
      }
    } as TypeScriptService)
    val editor = object : UserDataHolderBase(), Editor {
      override fun getDocument() = FileDocumentManager.getInstance().getDocument(vf)!!
      override fun getProject() = project
      override fun getComponent() = JPanel()
    }

    // Runs the symbol contributor first and then the other one. For each result it collects the
    // lookup object, or "symbol name" when that object is a completion item with a symbol.
    fun complete(process: Process): List<Any> {
      val got = CopyOnWriteArrayList<Any>()
      // Offset 6 is the length of "obj.le", so the caret sits right after le.
      val parameters = CompletionParameters(position, CompletionType.BASIC, 6, editor, process)
      CompletionService(listOf(TypeScriptServiceCompletionWithSymbolsContributor(), other)).getVariantsFromContributors(parameters, null) {
        got += it.lookupElement.`object`.let { o -> (o as? TypeScriptCompletionItem)?.symbol?.escapedName?.let { name -> "symbol $name" } ?: o }
        // The size item must navigate to the PSI element at its declaration's start in b.ts.
        if (it.lookupElement.lookupString == "size") assertSame(declared, it.lookupElement.psiElement, "navigates to the declaration")
      }
      return got
    }

    val process = Process()
    // size shows up as its PSI element rather than as a completion item, because its declaration
    // was found; length, which has no declaration, stays a completion item.
    assertEquals(listOf("symbol length", declared, "fromOther"), complete(process), "the '(await ' entry is dropped; the other contributor's variant follows")
    assertEquals(listOf(Position(0, 6)), asked.map { it.position })
    assertEquals(true, process.getUserData(TS_SERVICE_COMPLETION_WITH_SYMBOLS_USED_KEY))

    // Without symbol support the contributor leaves the work to the others: no new request is sent
    // and no marker is set on the process.
    supportsSymbols = false
    val plain = Process()
    assertEquals(listOf<Any>("fromOther"), complete(plain))
    assertEquals(1, asked.size)
    assertNull(plain.getUserData(TS_SERVICE_COMPLETION_WITH_SYMBOLS_USED_KEY))
  }
}
