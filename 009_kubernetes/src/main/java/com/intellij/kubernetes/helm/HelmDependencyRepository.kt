package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.dependencies.dto.RepoChartDto
import com.intellij.openapi.project.Project

/** Where a chart dependency comes from: an added repository by alias ("alias:name", "@name") or a URL. */
interface HelmDependencyRepository {
  val alias: String?
  val specifiedUrl: String?

  fun getDependencyCharts(chartName: String): Collection<RepoChartDto>?
  fun getDependencyNames(): Collection<String>?

  companion object {
    /** The repository the text of a "repository" field names, or null for a blank one. */
    fun getRemote(project: Project, repository: String): RemoteHelmDependencyRepository? =
      repository.trim().takeIf { it.isNotEmpty() }?.let { RemoteHelmDependencyRepository(project, it) }
  }
}
