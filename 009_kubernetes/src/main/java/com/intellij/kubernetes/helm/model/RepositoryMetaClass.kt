/*
 * Defines how the value of a Helm dependency "repository" key behaves in the editor: which
 * references it yields, which problems it reports and which completions it offers. Validation
 * resolves the text to a remote repository and checks it against the repositories that the
 * project's HelmIndex reports as added. Completion collects repositories from the index's charts
 * and added repositories. Alias and "@" forms are handled apart from plain URLs throughout.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.intentions.HelmAddRepositoryAction
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiReference
import com.intellij.util.Urls
import java.util.concurrent.Callable
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLScalar

class RepositoryMetaClass(def: Definition) : WebLinkMetaClass(def) {

  companion object {
    private object RepositoryInsertHandler : SimpleKeyValueInsertHandler("repository") {
      override fun getInsertString(item: LookupElement): String {
        val lookupString = item.lookupString
        if (lookupString.startsWith('@')) {
          return "\"${lookupString}\""
        } else {
          return lookupString
        }
      }
    }
  }

  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {
    // Alias forms name a repository rather than a web address, so they get no link references; any
    // other text falls through to the WebLinkMetaClass references.
    if (getEffectiveText(valueScalar).startsWith("alias:") || getEffectiveText(valueScalar).startsWith("@")) {
      return PsiReference.EMPTY_ARRAY
    }
    return super.getReferencesFromValue(valueScalar)
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    // Text that getRemote cannot resolve produces no problem at all.
    val helmRepository = HelmDependencyRepository.getRemote(scalarValue.project, getEffectiveText(scalarValue)) ?: return

    if (helmRepository.alias != null) {
      val index = holder.project.service<HelmIndex>()
      if (index.getAddedRepos() == null) {
        // no warning while the added repositories are unknown
        return
      }

      // An alias passes only if orFindUrl can resolve it to a URL; otherwise the warning offers an
      // action to add the repository.
      if (helmRepository.orFindUrl == null) {
        holder.registerProblem(scalarValue,
                               KubernetesBundle.message("HelmChartUnknownValuesInspection.cannot.find.added.repository.name.message", helmRepository.alias),
                               ProblemHighlightType.WARNING, HelmAddRepositoryAction(helmRepository))
      }
    }
    else if (helmRepository.specifiedUrl != null) {
      val url = Urls.parse(helmRepository.specifiedUrl, false)
      if (url?.scheme == "file") return
      if (url?.authority.isNullOrBlank()) {
        holder.registerProblem(scalarValue, KubernetesBundle.message("HelmChartUnknownValuesInspection.invalid.repository.url.message"), ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
        return
      }

      val index = holder.project.service<HelmIndex>()
      val addedRepos = index.getAddedRepos() ?: return
      // Added repository URLs are compared with trailing slashes trimmed, so an added URL ending
      // in "/" matches the same specified URL without it; the specified URL itself is not trimmed.
      if (addedRepos.find { it.url?.let { repoUrl -> StringUtil.trimEnd(repoUrl, '/') } == helmRepository.specifiedUrl } == null) {
        holder.registerProblem(scalarValue,
                               KubernetesBundle.message("HelmChartUnknownValuesInspection.cannot.find.added.repository.url.message", helmRepository.specifiedUrl),
                               ProblemHighlightType.WARNING, HelmAddRepositoryAction(helmRepository))
      }
    }
  }

  override fun getValueLookups(scalarValue: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> {
    // Only the project is read under a read action; the index work below runs outside it.
    val project = runReadActionBlocking {
      scalarValue.project
    }

    val work = Callable<List<LookupElement>> {
      val index = project.service<HelmIndex>()

      // Repositories referenced by indexed charts are deduplicated and keep only those with a URL;
      // a repository without a name gets an empty extra lookup string.
      val result = index.getAllCharts()
        .mapNotNull { it.repository }
        .distinct()
        .filter { it.url != null }
        .map {
          LookupElementBuilder.create(it.url!!)
            .withLookupString(it.name.orEmpty())
            .withPresentableText(it.url)
            .withTypeText(it.name)
            .withInsertHandler(RepositoryInsertHandler)
        }.toMutableList<LookupElement>()

      // Each added repository with a URL yields three entries: its URL, "alias:name" and "@name".
      // The URL entry may repeat one already taken from the charts.
      index.getAddedRepos()?.filter { it.url != null }?.forEach {
        result.add(
          LookupElementBuilder.create(it.url!!)
            .withLookupString(it.name.orEmpty())
            .withPresentableText(it.url)
            .withTypeText(it.name)
            .withInsertHandler(RepositoryInsertHandler)
        )

        result.add(
          LookupElementBuilder.create("alias:${it.name}")
            .withTypeText(it.url)
            .withInsertHandler(RepositoryInsertHandler)
        )

        result.add(
          LookupElementBuilder.create("@${it.name}")
            .withTypeText(it.url)
            .withInsertHandler(RepositoryInsertHandler)
        )
      }
      result
    }
    // The work is run so that cancelling the current progress indicator stops the wait for its
    // result.
    return ApplicationUtil.runWithCheckCanceled(work, ProgressManager.getInstance().progressIndicator)
  }
}
