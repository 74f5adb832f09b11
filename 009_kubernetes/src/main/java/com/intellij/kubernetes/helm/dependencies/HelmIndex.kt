package com.intellij.kubernetes.helm.dependencies

import com.intellij.kubernetes.helm.dependencies.dto.HubRepoDto
import com.intellij.kubernetes.helm.dependencies.dto.RepoChartDto
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.text.StringUtil
import java.nio.file.Files
import java.nio.file.Path
import org.yaml.snakeyaml.Yaml

/**
 * What helm knows of chart repositories: the added ones (its repositories.yaml) and the charts
 * of their cached indexes (`<name>-index.yaml` in its repository cache, written by `helm repo update`).
 */
@Service(Service.Level.PROJECT)
class HelmIndex {
  /** helm's repositories.yaml: HELM_REPOSITORY_CONFIG, else ~/.config/helm/repositories.yaml. */
  var repositoryConfig: Path = System.getenv("HELM_REPOSITORY_CONFIG")?.let { Path.of(it) }
                               ?: Path.of(System.getProperty("user.home"), ".config", "helm", "repositories.yaml")

  /** helm's repository cache: HELM_REPOSITORY_CACHE, else ~/.cache/helm/repository. */
  var repositoryCache: Path = System.getenv("HELM_REPOSITORY_CACHE")?.let { Path.of(it) }
                              ?: Path.of(System.getProperty("user.home"), ".cache", "helm", "repository")

  /** The added repositories; null while they are unknown (no readable repositories.yaml). */
  fun getAddedRepos(): List<HubRepoDto>? {
    val map = readYaml(repositoryConfig) ?: return null
    return (map["repositories"] as? List<*>).orEmpty().mapNotNull { entry ->
      (entry as? Map<*, *>)?.let { HubRepoDto(it["name"] as? String, it["url"] as? String) }
    }
  }

  /** Every chart version of the cached indexes of the added repositories. */
  fun getAllCharts(): List<RepoChartDto> = getAddedRepos().orEmpty().flatMap(::chartsOf)

  fun getChartsFromRepo(chartName: String, repoUrl: String): Collection<RepoChartDto> =
    repoByUrl(repoUrl)?.let(::chartsOf)?.filter { it.name == chartName }.orEmpty()

  fun getChartNamesFromRepo(repoUrl: String): Collection<String> =
    repoByUrl(repoUrl)?.let(::chartsOf)?.map { it.name }?.distinct().orEmpty()

  private fun repoByUrl(url: String): HubRepoDto? =
    getAddedRepos()?.firstOrNull { it.url?.let { u -> StringUtil.trimEnd(u, '/') } == StringUtil.trimEnd(url, '/') }

  private fun chartsOf(repo: HubRepoDto): List<RepoChartDto> {
    val name = repo.name ?: return emptyList()
    val entries = readYaml(repositoryCache.resolve("$name-index.yaml"))?.get("entries") as? Map<*, *> ?: return emptyList()
    return entries.flatMap { (chart, versions) ->
      (versions as? List<*>).orEmpty().mapNotNull { v ->
        (v as? Map<*, *>)?.let { RepoChartDto(chart.toString(), it["version"]?.toString(), it["description"] as? String, repo) }
      }
    }
  }

  private fun readYaml(path: Path): Map<*, *>? =
    if (!Files.isRegularFile(path)) null else runCatching { Yaml().load<Any?>(Files.readString(path)) as? Map<*, *> }.getOrNull()
}
