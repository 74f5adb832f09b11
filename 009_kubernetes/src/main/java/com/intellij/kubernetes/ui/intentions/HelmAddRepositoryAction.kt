package com.intellij.kubernetes.ui.intentions

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.kubernetes.api.settings.defaultHelmPath
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.Urls

/**
 * Adds the repository a dependency names to helm (`helm repo add NAME URL`): for a URL the name is
 * taken from its host; an alias cannot be added without its URL, so the fix asks nothing for it.
 */
class HelmAddRepositoryAction(private val repository: HelmDependencyRepository) : LocalQuickFix {
  override fun getFamilyName(): String = KubernetesBundle.message("HelmAddRepositoryAction.family.name")

  /** `helm repo add` arguments, or null when the repository has no URL. */
  fun helmArguments(): List<String>? {
    val url = repository.specifiedUrl ?: return null
    val name = Urls.parse(url, false)?.authority?.substringBefore(':')?.split('.')?.firstOrNull { it != "www" && it != "charts" } ?: return null
    return listOf("repo", "add", name, url)
  }

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val args = helmArguments() ?: return
    ApplicationManager.getApplication().executeOnPooledThread {
      ProcessBuilder(listOf(defaultHelmPath()) + args).inheritIO().start().waitFor()
    }
  }
}
