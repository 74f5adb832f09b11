/*
 * Builds and caches a per-file model of Helmfile YAML: the list of top-level repositories and a
 * map of releases keyed by name. A caller can ask for one file's model, which goes from
 * VirtualFile to PsiFile to a cached value that is recomputed only after that PSI file changes. A
 * caller can also stream the models of every Helmfile-type file in the project scope. Repositories
 * are parsed before releases because each release is built with the repository list. Missing or
 * malformed top-level keys give empty collections rather than failures.
 */
package com.intellij.kubernetes.helmfile

import com.intellij.kubernetes.helmfile.model.HelmReleaseModel
import com.intellij.kubernetes.helmfile.model.HelmReleaseModelFactory
import com.intellij.kubernetes.helmfile.model.HelmRepositoryModel
import com.intellij.kubernetes.helmfile.model.HelmfileModel
import com.intellij.kubernetes.topLevelMapping
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.childrenOfType
import com.intellij.util.Plow
import com.intellij.util.asSafely
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence

@Service(Service.Level.PROJECT)
@ApiStatus.Internal
internal class HelmfileManager(
  private val project: Project,
  private val cs: CoroutineScope,
) {

  /**
   * Lazily walks the file-type index over project-scope files, and mapNotNull drops files whose
   * PSI cannot be found.
   */
  fun getAllHelmfileModels(): Plow<HelmfileModel> =
    Plow.of<VirtualFile> { processor ->
      FileTypeIndex.processFiles(HelmfileFileType, processor, GlobalSearchScope.projectScope(project))
    }
      .mapNotNull { virtualFile -> getHelmfileModel(virtualFile) }

  /**
   * Returns null for a null file or one without PSI; otherwise it returns the model cached on that
   * PsiFile.
   */
  @RequiresReadLock
  fun getHelmfileModel(file: VirtualFile?) =
    file
      ?.let { VirtualFileUtil.findPsiFile(it, project) }
      ?.let { CachedValuesManager.getCachedValue(it, HelmfileManagerCachedValueProvider(it)) }

  private fun computeHelmfileModel(psiFile: PsiFile): HelmfileModel {
    val repositories = computeRepositories(psiFile)
    val releases = computeReleases(psiFile, repositories)

    return HelmfileModel(repositories, releases)
  }

  /**
   * Each item of the top-level releases sequence contributes its first nested mapping, and items
   * the factory rejects are dropped. For duplicate names, associateBy keeps the last release. A
   * missing key or a non-sequence value gives an empty map.
   */
  private fun computeReleases(
    psiFile: PsiFile,
    repositories: List<HelmRepositoryModel>
  ): Map<String, HelmReleaseModel> =
    psiFile.topLevelMapping()
      ?.getKeyValueByKey("releases")
      ?.value
      ?.asSafely<YAMLSequence>()
      ?.items
      ?.asSequence()
      ?.mapNotNull { it.childrenOfType<YAMLMapping>().firstOrNull() }
      ?.mapNotNull {
        HelmReleaseModelFactory.createReleaseModel(it, repositories)
      }
      ?.toList()
      ?.associateBy { it.name } ?: emptyMap()

  private fun computeRepositories(psiFile: PsiFile): List<HelmRepositoryModel> =
    psiFile.topLevelMapping()
      ?.getKeyValueByKey("repositories")
      ?.value
      ?.asSafely<YAMLSequence>()
      ?.items
      ?.asSequence()
      ?.mapNotNull { it.childrenOfType<YAMLMapping>().firstOrNull() }
      ?.mapNotNull {
        HelmRepositoryModel.create(it)
      }
      ?.toList() ?: emptyList()

  /**
   * The PsiFile is the only dependency, so any edit to it invalidates the cached model.
   */
  private inner class HelmfileManagerCachedValueProvider(private val file: PsiFile) : CachedValueProvider<HelmfileModel> {
    override fun compute(): CachedValueProvider.Result<HelmfileModel> {
      val model = computeHelmfileModel(file)
      return CachedValueProvider.Result(model, file)
    }
  }
}
