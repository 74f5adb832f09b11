package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

object TypeScriptLanguageServiceUtil {
  /** Saves the file's tsconfig.json when its document has unsaved changes; true when it did. */
  @JvmStatic
  fun saveChangedConfigs(file: PsiFile): Boolean {
    val configFile = TypeScriptConfigUtil.getConfigForPsiFile(file)?.configFile ?: return false
    val manager = FileDocumentManager.getInstance()
    val document = manager.getCachedDocument(configFile) ?: return false
    if (!manager.isDocumentUnsaved(document)) return false
    manager.saveDocument(document)
    return true
  }

  /** The service's proposals join the IDE's own, except after a dot, where only the service knows the members. */
  @JvmStatic
  fun getCompletionMergeStrategy(parameters: CompletionParameters, file: PsiFile, context: PsiElement): TypeScriptService.CompletionMergeStrategy {
    val offset = context.textRange?.startOffset ?: return TypeScriptService.CompletionMergeStrategy.MERGE
    val text = file.text
    val before = text.substring(0, offset.coerceAtMost(text.length)).trimEnd()
    return if (before.endsWith(".")) TypeScriptService.CompletionMergeStrategy.EXCLUSIVE else TypeScriptService.CompletionMergeStrategy.MERGE
  }

  /** Parameter info comes from the service unless the `typescript.service.parameter.info` registry key turns it off. */
  @JvmStatic
  fun useServiceParameterInfo(project: Project, file: com.intellij.openapi.vfs.VirtualFile): Boolean =
    com.intellij.openapi.util.registry.Registry.`is`("typescript.service.parameter.info")

  @JvmStatic
  fun getNodeInterpreter(project: Project): NodeJsInterpreter? = NodeJsInterpreterManager.getInstance(project).interpreter
}
