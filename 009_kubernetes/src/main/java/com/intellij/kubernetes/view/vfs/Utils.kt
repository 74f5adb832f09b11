/*
 * Decides whether a file is a plain Kubernetes manifest: Kubernetes YAML that is not a
 * kustomization file, a strategic merge patch or a Helm chart template. The PSI check stores its
 * result in the file's user data, and in dumb mode it returns that stored answer instead of
 * running the checks. The VirtualFile overload resolves PSI under a read lock. The two public
 * entry points return true at once for KubernetesVirtualFile and otherwise run the check in a
 * blocking or suspending read action.
 */
package com.intellij.kubernetes.view.vfs

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.kubernetes.isKustomizationPsiFile
import com.intellij.kubernetes.isKustomizeStrategicMergePatch
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * A stored Unit means true, and no value means false, so a file never checked before indexing
 * began reports false in dumb mode.
 */
private val IS_PLAIN_KUBERNETES_FILE_CACHED: Key<Unit> = Key.create("IS_PLAIN_KUBERNETES_FILE_CACHED")

private fun PsiFile.isPlainKubernetesFileCached(): Boolean {
  return getUserData(IS_PLAIN_KUBERNETES_FILE_CACHED) != null
}

private fun PsiFile.setPlainKubernetesFileCached(value: Boolean) {
  // Storing null removes the entry, so a false result also clears an earlier true.
  putUserData(IS_PLAIN_KUBERNETES_FILE_CACHED, if (value) Unit else null)
}

fun isPlainKubernetesFile(file: PsiFile): Boolean {
  if (!file.isValid) {
    return false
  }
  return with(file) {
    // In dumb mode the last computed result is reused, since index-based checks are unavailable
    val b =
      if (DumbService.isDumb(project)) file.isPlainKubernetesFileCached() else {
        val result = isKubernetesYaml()
                     && !isKustomizationPsiFile()
                     && !isKustomizeStrategicMergePatch()
                     && Chart.getChartByTemplateElement(file) == null
        file.setPlainKubernetesFileCached(result)
        result
      }
    b
  }
}

@RequiresReadLock
fun isPlainKubernetesFile(file: VirtualFile, project: Project): Boolean {
  if (!file.isValid) return false
  // Light files other than KubernetesVirtualFile are rejected before any PSI lookup.
  if (file is LightVirtualFile && file !is KubernetesVirtualFile) return false
  val psiFile = PsiManager.getInstance(project).findFile(file) ?: return false
  return isPlainKubernetesFile(psiFile)
}

fun isKubernetesFile(file: VirtualFile, project: Project): Boolean {
  if(file is KubernetesVirtualFile) {
    return true
  }
  // The blocking read action gives callers without a read lock the lock that the annotated
  // overload requires.
  return runReadActionBlocking { isPlainKubernetesFile(file, project) }
}

suspend fun isKubernetesFileSuspendable(file: VirtualFile, project: Project): Boolean {
  if(file is KubernetesVirtualFile) {
    return true
  }
  // Same check as isKubernetesFile, but it suspends for the read action instead of blocking the
  // thread.
  return readAction { isPlainKubernetesFile(file, project) }
}
