package com.intellij.kubernetes.helmfile.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.yaml.psi.YAMLMapping

/** The repositories and the releases (by name) a helmfile declares. */
@ApiStatus.Internal
class HelmfileModel(val repositories: List<HelmRepositoryModel>, val releases: Map<String, HelmReleaseModel>)

/** A chart repository of a helmfile: its name and URL. */
@ApiStatus.Internal
data class HelmRepositoryModel(val name: String, val url: String) {
  companion object {
    /** From a repositories entry; null unless it has both name and url. */
    fun create(mapping: YAMLMapping): HelmRepositoryModel? {
      val name = mapping.getKeyValueByKey("name")?.valueText?.takeIf { it.isNotBlank() } ?: return null
      val url = mapping.getKeyValueByKey("url")?.valueText?.takeIf { it.isNotBlank() } ?: return null
      return HelmRepositoryModel(name, url)
    }
  }
}

/** A release of a helmfile with the URLs of its values files. */
@ApiStatus.Internal
sealed class HelmReleaseModel(val name: String, val valuesFiles: Set<String>) {
  /** The keys its values files give, merged in file order: a later file wins, as in helm. */
  fun getValuesModel(project: Project): HelmValuesModel {
    val psiManager = PsiManager.getInstance(project)
    val models = valuesFiles.mapNotNull { url ->
      VirtualFileManager.getInstance().findFileByUrl(url)?.let { psiManager.findFile(it) }?.let { HelmValuesModel.createFrom(it) }
    }
    return models.fold(HelmValuesModel.EMPTY_VALUES) { merged, later -> merged.mergedWith(later) }
  }
}

/** A release of a chart in a folder next to the helmfile. */
@ApiStatus.Internal
class LocalHelmReleaseModel(name: String, val chartUrl: String, valuesFiles: Set<String>) : HelmReleaseModel(name, valuesFiles)

/** A release of a chart from a repository ("repo/chart"), optionally of one version. */
@ApiStatus.Internal
class RemoteHelmReleaseModel(name: String, val chartName: String, val repoUrl: String, val version: String?, valuesFiles: Set<String>)
  : HelmReleaseModel(name, valuesFiles)
