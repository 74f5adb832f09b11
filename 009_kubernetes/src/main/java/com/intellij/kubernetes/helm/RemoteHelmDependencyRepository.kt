/*
 * Resolves a Helm dependency repository from either an alias or a URL. It then asks HelmIndex for
 * that repository's chart names and charts. An explicit URL is used as given, and an alias is
 * matched by name against the repos that have been added.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.expiringLazy
import com.intellij.kubernetes.getValue
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.dependencies.dto.HubRepoDto
import com.intellij.kubernetes.helm.dependencies.dto.RepoChartDto
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil

class RemoteHelmDependencyRepository(
  private val project: Project,
  repoUrl: String
) : HelmDependencyRepository {

  override val alias = when {
    repoUrl.startsWith("alias:") -> repoUrl.substring(6)
    repoUrl.startsWith('@') -> repoUrl.substring(1)
    else -> null
  }
  override val specifiedUrl = if (alias == null) StringUtil.trimEnd(repoUrl, '/') else null

  /**
   * Matches added repos by name when an alias is set, otherwise by URL. The result is null if
   * getAddedRepos returns null or no repo matches.
   */
  val remoteRepoDto: HubRepoDto? by expiringLazy(100L) {
    val repos = project.service<HelmIndex>().getAddedRepos()
    repos?.firstOrNull {
      if (alias != null) it.name == alias else it.url == specifiedUrl
    }
  }

  /**
   * Returns null when no URL is given and no added repo matches the alias.
   */
  override fun getDependencyCharts(chartName: String): Collection<RepoChartDto>? =
    orFindUrl?.let { project.service<HelmIndex>().getChartsFromRepo(chartName, it) }

  override fun getDependencyNames(): Collection<String>? =
    orFindUrl?.let { project.service<HelmIndex>().getChartNamesFromRepo(it) }

  /**
   * The explicit URL wins; for an alias, the URL of the matched added repo is used.
   */
  val orFindUrl: String?
    get() = specifiedUrl ?: remoteRepoDto?.url

  val orFindName: String?
    get() = remoteRepoDto?.name
}
