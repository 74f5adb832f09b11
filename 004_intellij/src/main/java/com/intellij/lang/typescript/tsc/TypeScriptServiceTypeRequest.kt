package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Position
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Range
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeRequestArgsBase
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.future.await

/** What a type request needs: the [context] it is sent in. */
class TypeScriptServiceTypeRequestData(val context: TypeScriptServiceTypeRequestContext)

/** The element a type is asked for, the file it lives in and the service support that answers. */
class TypeScriptServiceTypeRequestContext(
  val element: PsiElement,
  val virtualFile: VirtualFile,
  val support: TypeScriptServiceEvaluationSupportBase,
) {
  /** Runs [block] in this context beside the caller's other work, as a child of the caller's scope. */
  context(scope: CoroutineScope)
  fun <T> runAsync(block: suspend TypeScriptServiceTypeRequestContext.() -> T): Deferred<T> = scope.async { block() }

  /** Asks the service for the type of [element] (its whole range); null when the service gives none. */
  suspend fun requestAndEvaluateType(): Type? {
    val document = readAction { FileDocumentManager.getInstance().getDocument(virtualFile) } ?: return null
    val range = readAction { element.textRange }
    fun position(offset: Int): Position = document.getLineNumber(offset).let { Position(it, offset - document.getLineStartOffset(it)) }
    val path = support.getFilePath(virtualFile)?.await() ?: return null
    val args = TypeScriptGetElementTypeRequestArgsBase(path, null, Range(position(range.startOffset), position(range.endOffset)), "Default")
    val command = TypeScriptGetElementTypeCommand(args, TypeScriptServiceEvaluationSupport.UpdateContextInfo(virtualFile, null))
    support.beforeExecuteCommand()
    val body = support.executeCommandOnRequestQueue(command) ?: return null
    return support.deserializeTscType(body, path)
  }
}

/** Finds the service that evaluates types in [location]'s file, for a type request about this element. */
context(location: PsiElement)
fun JSElement.prepareToRequestType(): TypeScriptServiceTypeRequestData {
  val (file, service) = TypeScriptServiceHolder.getForElement(location)
                        ?: throw IllegalStateException("no TypeScript service takes the file of $location")
  val support = service.typeEvaluationSupport as? TypeScriptServiceEvaluationSupportBase
                ?: throw IllegalStateException("${service.name} evaluates no types")
  return TypeScriptServiceTypeRequestData(TypeScriptServiceTypeRequestContext(this, file, support))
}

/** The IDE's type for this service type, made by the project's type converter. */
context(requestContext: TypeScriptServiceTypeRequestContext)
fun Type.convertToJSType(): JSType = requestContext.support.project.service<TypeScriptCompilerTypeConverter>().convert(this)
