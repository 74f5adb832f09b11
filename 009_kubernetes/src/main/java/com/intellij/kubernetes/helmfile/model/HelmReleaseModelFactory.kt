/*
 * Builds a Helm release model from one release mapping in a helmfile. It reads the release's name
 * and chart and resolves the chart against the helmfile's directory. If a chart directory exists
 * there, the result is a local model; otherwise the chart is looked up by repository name among
 * the known repositories to build a remote model. Values files are resolved against the same
 * directory in both cases.
 */
package com.intellij.kubernetes.helmfile.model

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem

@ApiStatus.Internal
class HelmReleaseModelFactory {

  companion object {

    /**
     * Only sequence items whose first scalar child names a file found relative to helmfileDir
     * contribute their URL; other items are dropped without error, and duplicate URLs collapse in
     * the set.
     */
    private fun getValuesFiles(valuesPsi: PsiElement?, helmfileDir: VirtualFile?): Set<String> {
      if (valuesPsi !is YAMLSequence) {
        return setOf()
      }

      return valuesPsi.items.asSequence()
        .filterNotNull()
        .mapNotNull { item: YAMLSequenceItem -> PsiTreeUtil.getChildrenOfTypeAsList(item, YAMLScalar::class.java).firstOrNull() }
        .mapNotNull { VfsUtil.findRelativeFile(it.textValue, helmfileDir)?.url }
        .toSet()
    }

    fun createReleaseModel(releasePsi: PsiElement, knownRepos: List<HelmRepositoryModel> = listOf()): HelmReleaseModel? {
      if (releasePsi !is YAMLMapping)
        return null

      val name = releasePsi.getKeyValueByKey("name")?.valueText
      val chartSpec = releasePsi.getKeyValueByKey("chart")?.valueText
      if (name == null || chartSpec == null)
        return null

      // originalFile maps a copied PSI file back to the file it came from. virtualFile can be null
      // for a file that exists only in memory, which leaves helmfileDir null.
      val helmfileFile = releasePsi.containingFile.originalFile.virtualFile
      val helmfileDir = helmfileFile?.parent
      val chartUrl = VfsUtil.findRelativeFile(chartSpec, helmfileDir)?.url

      val valuesPsi = releasePsi.getKeyValueByKey("values")?.value as? YAMLSequence
      val valuesFiles = getValuesFiles(valuesPsi, helmfileDir)
      if (chartUrl == null) {
        // For example, "stable/nginx" gives repo "stable" and chart "nginx". "nginx" alone splits
        // into one part and yields null, and segments after the second are ignored.
        val parts = chartSpec.split("/")
        if (parts.size < 2)
          return null

        val repoName = parts[0]
        val chartName = parts[1]
        val repoUrl = knownRepos.firstOrNull { it.name == repoName }?.url

        // A repository name not listed in knownRepos yields no model.
        return if (repoUrl == null)
          null
        else {
          // The version is optional and stays null when the key is absent.
          val version = releasePsi.getKeyValueByKey("version")?.valueText

          RemoteHelmReleaseModel(name, chartName, repoUrl, version, valuesFiles)
        }
      }
      else {
        return LocalHelmReleaseModel(name, chartUrl, valuesFiles)
      }
    }
  }
}
