/*
 * Gates helmfile completion. In a file named as a helmfile, and only when the caret lies under a
 * release's values, it passes the request to the inline-values provider by calling its
 * addCompletions directly.
 */
package com.intellij.kubernetes.helmfile.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.kubernetes.helmfile.HelmfileFileType
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue

/** Completes value keys inside the inline values of a helmfile release. */
internal class HelmfileCompletionContributor : CompletionContributor() {
  private val inlineValues = HelmfileInlineValuesCompletionProvider()

  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    val file = parameters.originalFile.virtualFile ?: return
    // Goes by the file name alone, whatever file type the file was given.
    if (!HelmfileFileType.isHelmfileName(file.name)) return
    // Any "values" key with a "releases" key somewhere above it qualifies, so a nested key named
    // values inside a release also matches.
    if (isUnderReleaseValues(parameters.position)) inlineValues.addCompletionsFor(parameters, result)
  }

  /** Inside a key-value "values" of a release (an item of "releases"). */
  private fun isUnderReleaseValues(element: PsiElement): Boolean =
    generateSequence(element) { it.parent }
      .filterIsInstance<YAMLKeyValue>()
      .any { it.keyText == "values" && generateSequence(it.parent) { p -> p.parent }.filterIsInstance<YAMLKeyValue>().any { kv -> kv.keyText == "releases" } }

  /**
   * A fresh ProcessingContext is made for each call because the provider is invoked directly here.
   */
  private fun HelmfileCompletionProvider.addCompletionsFor(parameters: CompletionParameters, result: CompletionResultSet) =
    addCompletions(parameters, ProcessingContext(), result)
}
