/*
 * Collects CustomResourceDefinition objects found by KubernetesResolver whose file path is not
 * among those returned by getAllExternalSpecPathsOrUrls. It turns each one into resource
 * identities paired with its file. Group and kind are read through getEffectiveValueText, while
 * versions are read from raw YAML scalars. One pair is produced per version.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.KubernetesResolver
import com.intellij.kubernetes.findKeyValue
import com.intellij.kubernetes.getAllExternalSpecPathsOrUrls
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.model.openapi.GroupVersionKind
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence

/**
 * The same file can appear several times, once per version. A definition without a non-blank
 * group, kind or at least one version adds nothing.
 */
internal fun getNotConfiguredCustomResourceDefinitions(project: Project): ArrayList<Pair<ResourceIdentity, VirtualFile>> {
  val customResourcesPaths = getAllExternalSpecPathsOrUrls(project)
  val crds = project.service<KubernetesResolver>()
    .findKubernetesResourceObjects(null, null, "CustomResourceDefinition")
    .filter {
      // Objects with no virtual file are dropped, because there is no path to compare against the
      // configured external spec paths.
      it.getVfsFile()?.let { virtualFile -> !customResourcesPaths.contains(virtualFile.path) } ?: false
    }
  val resourceIdVsFile = ArrayList<Pair<ResourceIdentity, VirtualFile>>()
  for (crd in crds) {
    val vfsFile = crd.getVfsFile() ?: continue
    val group = crd.findKeyValue("spec", "group")
      ?.let { group -> getEffectiveValueText(group) }
      ?.takeIf { !it.isBlank() }
      ?: continue

    val kind = crd.findKeyValue("spec", "names", "kind")
      ?.let { kind -> getEffectiveValueText(kind) }
      ?.takeIf { !it.isBlank() }
      ?: continue

    // falls back to the single spec.version if spec.versions yields no names
    val versions = (crd.findKeyValue("spec", "versions")?.value as? YAMLSequence)?.items?.mapNotNull { versionItem ->
      val value = versionItem.value as? YAMLMapping
      (value?.let { it.findKeyValue("name")?.value } as? YAMLScalar)?.textValue?.takeIf { !it.isBlank() }
    }?.takeIf { it.isNotEmpty() }
      ?: listOfNotNull((crd.findKeyValue("spec", "version")?.value as? YAMLScalar)?.textValue?.takeIf { !it.isBlank() })

    // Example: group g, kind Widget and versions v1 and v2 give two entries, each paired with the
    // same file.
    for (version in versions) {
      val gvk = GroupVersionKind(group, version, kind)
      resourceIdVsFile.add(ResourceIdentity.create(gvk) to vfsFile)
    }
  }
  return resourceIdVsFile
}
