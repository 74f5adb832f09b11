package com.intellij.kubernetes.helmfile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.kubernetes.helmfile.model.HelmValuesModel
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * Completes the keys of a release's values (from its values files) at a key under the release's
 * values: the path of keys from there to the caret selects the level offered.
 */
internal abstract class HelmfileCompletionProvider : CompletionProvider<CompletionParameters>() {

  /** The values models whose keys are offered for the element. */
  abstract fun getValuesModels(element: PsiElement): Flow<HelmValuesModel>

  open fun createInsertHandler(psi: PsiElement): InsertHandler<LookupElement> = InsertHandler { _, _ -> }

  public override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val position = parameters.position
    val path = keyPath(position)
    val models = runBlocking { getValuesModels(position).toList() }
    val handler = createInsertHandler(position)
    models.flatMap { it.resolve(path) }.distinct().forEach { key ->
      result.addElement(LookupElementBuilder.create(key).withInsertHandler(handler))
    }
  }

  /** The keys from the release's values mapping down to the mapping holding the element. */
  private fun keyPath(element: PsiElement): List<String> {
    val keys = ArrayList<String>()
    var mapping = generateSequence(element) { it.parent }.firstOrNull { it is YAMLMapping }
    while (mapping != null) {
      val keyValue = mapping.parent as? YAMLKeyValue ?: break
      if (keyValue.keyText == "values") break
      keys += keyValue.keyText
      mapping = keyValue.parent
    }
    return keys.reversed()
  }
}
