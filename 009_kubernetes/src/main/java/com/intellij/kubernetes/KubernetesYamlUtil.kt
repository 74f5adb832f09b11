package com.intellij.kubernetes

import com.intellij.kubernetes.config.KubernetesIdeSettings
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.model.KubernetesLabelContainerDefinition
import com.intellij.kubernetes.model.ResourceIdentity
import com.intellij.kubernetes.model.getShortKubernetesTypeName
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import java.security.MessageDigest

private val KUSTOMIZATION_FILE_NAMES = setOf("kustomization.yaml", "kustomization.yml", "Kustomization")

/**
 * A YAML file with a document naming both apiVersion and kind at its top level, or a
 * kustomization file.
 */
fun PsiFile?.isKubernetesYaml(): Boolean {
  val file = this as? YAMLFile ?: return false
  if (file.isKustomizationPsiFile()) return true
  return file.documents.any { document ->
    val mapping = document.getTopLevelMapping() ?: return@any false
    mapping.getKeyValueByKey("apiVersion") != null && mapping.getKeyValueByKey("kind") != null
  }
}

fun isKustomizationYamlName(file: VirtualFile): Boolean = file.name in KUSTOMIZATION_FILE_NAMES

fun VirtualFile?.isKustomizationVirtualFile(): Boolean = this != null && !isDirectory && isKustomizationYamlName(this)

fun PsiFile?.isKustomizationPsiFile(): Boolean = this is YAMLFile && originalFile.virtualFile.isKustomizationVirtualFile()

/**
 * A Kubernetes file listed under patchesStrategicMerge of a kustomization file in its folder.
 */
fun PsiFile?.isKustomizeStrategicMergePatch(): Boolean {
  val file = this?.originalFile?.virtualFile ?: return false
  val dir = file.parent ?: return false
  val kustomization = dir.children.firstOrNull { it.isKustomizationVirtualFile() } ?: return false
  val mapping = manager.findFile(kustomization)?.topLevelMapping() ?: return false
  val patches = mapping.getKeyValueByKey("patchesStrategicMerge")?.value as? YAMLSequence ?: return false
  return patches.items.any { item ->
    (item.value as? YAMLScalar)?.let { dir.findFileByRelativePath(it.textValue.trim()) } == file
  }
}

/** A Kubernetes file other than a kustomization file. */
fun PsiFileSystemItem?.isNonKustomizationK8sFile(): Boolean =
  this is PsiFile && isKubernetesYaml() && !isKustomizationPsiFile()

/** A JSON file, or a YAML file that holds no Kubernetes resource. */
fun PsiFile?.isJsonOrNonK8sFile(): Boolean {
  val file = this ?: return false
  val extension = file.virtualFile?.extension?.lowercase()
  return extension == "json" || (file is YAMLFile && !file.isKubernetesYaml())
}

fun YAMLDocument.getTopLevelMapping(): YAMLMapping? = topLevelValue as? YAMLMapping

/** The top-level mapping of the file's first document. */
fun PsiFile.topLevelMapping(): YAMLMapping? = (this as? YAMLFile)?.documents?.firstOrNull()?.getTopLevelMapping()

/** The top-level mapping of the file's first YAML document. */
fun getTopLevelMapping(file: PsiFile): YAMLMapping? = file.topLevelMapping()

/** The key-value at the path of keys below this mapping, e.g. ("metadata", "name"). */
fun YAMLMapping.findKeyValue(vararg keys: String): YAMLKeyValue? {
  var mapping: YAMLMapping = this
  for ((index, key) in keys.withIndex()) {
    val keyValue = mapping.getKeyValueByKeyIgnoreSpaces(key) ?: return null
    if (index == keys.lastIndex) return keyValue
    mapping = keyValue.value as? YAMLMapping ?: return null
  }
  return null
}

fun YAMLMapping.getKeyValueByKeyIgnoreSpaces(key: String): YAMLKeyValue? =
  keyValues.firstOrNull { it.keyText.trim() == key.trim() }

/** The metadata.name key-value of a resource object. */
fun YAMLMapping.findK8sResourceObjectName(): YAMLKeyValue? = findKeyValue("metadata", "name")

/** The resource kind named by the mapping's apiVersion and kind, or null without them. */
fun YAMLMapping.getK8sResourceId(): ResourceIdentity? {
  val apiVersion = getKeyValueByKeyIgnoreSpaces("apiVersion")?.let { getEffectiveValueText(it) }?.takeIf { it.isNotBlank() } ?: return null
  val kind = getKeyValueByKeyIgnoreSpaces("kind")?.let { getEffectiveValueText(it) }?.takeIf { it.isNotBlank() } ?: return null
  return ResourceIdentity.create(apiVersion, kind)
}

/** The value a YAML element denotes: a scalar's text value, else its trimmed text; "" for none. */
fun getEffectiveText(element: PsiElement?): String = when (element) {
  null -> ""
  is YAMLScalar -> element.textValue
  else -> element.text.trim()
}

fun getEffectiveKeyText(keyValue: YAMLKeyValue): String = keyValue.keyText.trim()

fun getEffectiveValueText(keyValue: YAMLKeyValue): String = getEffectiveText(keyValue.value)

fun getEffectiveTextPair(keyValue: YAMLKeyValue): Pair<String, String> =
  getEffectiveKeyText(keyValue) to getEffectiveValueText(keyValue)

/** The text of the scalar under the key in the mapping that holds the key-value. */
fun getSiblingStringValue(keyValue: YAMLKeyValue, key: String): String? =
  (keyValue.parentMapping?.getKeyValueByKeyIgnoreSpaces(key)?.value as? YAMLScalar)?.textValue

/** The file on disk of the element's original file. */
fun PsiElement?.getVfsFile(): VirtualFile? = this?.containingFile?.originalFile?.virtualFile

inline fun <reified T : PsiElement> PsiElement.getTypedAncestorOrSelf(): T? = getTypedAncestorOrSelf(T::class.java)

fun <T : PsiElement> PsiElement.getTypedAncestorOrSelf(aClass: Class<T>): T? = PsiTreeUtil.getParentOfType(this, aClass, false)

/** True when a template language (e.g. Helm) fragment lies inside the element. */
fun containsOtherLanguageElement(element: PsiElement): Boolean =
  element is OuterLanguageElement || PsiTreeUtil.findChildOfType(element, OuterLanguageElement::class.java) != null

private fun PsiElement.metaTypeProvider(): YamlMetaTypeProvider =
  project.service<KubernetesModelProvider>().getKubernetesModel().metaTypeProvider

/** The field and type of a YAML value; for a key-value, of the mapping holding it. */
fun YAMLPsiElement.getK8sMetaTypeProxy(): YamlMetaTypeProvider.MetaTypeProxy? = metaTypeProvider().getMetaTypeProxy(this)

fun YAMLPsiElement.getK8sMetaType(): YamlMetaType? = getK8sMetaTypeProxy()?.metaType

/** The field of a key-value and the type of its value. */
fun YAMLKeyValue.getValueK8sMetaTypeProxy(): YamlMetaTypeProvider.MetaTypeProxy? = metaTypeProvider().getKeyValueProxy(this)

fun YAMLKeyValue.getValueK8sMetaType(): YamlMetaType? = getValueK8sMetaTypeProxy()?.metaType

/** The paths or URLs of the CRD specs configured for the project and the IDE. */
fun getAllExternalSpecPathsOrUrls(project: Project): Set<String> =
  (KubernetesProjectSettings.getInstance(project).specSources + service<KubernetesIdeSettings>().specSources)
    .mapNotNullTo(LinkedHashSet()) { it.pathOrUrl }

/** Adds the file as a CRD spec source of the project. */
fun addCrdSpecToProjectConfiguration(project: Project, file: VirtualFile) {
  KubernetesProjectSettings.getInstance(project).addSpecSource(file.path)
}

fun String.md5(): String =
  MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** The type of an object's metadata. */
fun YamlMetaType.isObjectMeta(): Boolean = getShortKubernetesTypeName() == "ObjectMeta"

/** A map of labels: metadata.labels, a selector, matchLabels. */
fun YamlMetaType.isKubernetesLabelContainer(): Boolean = this is KubernetesLabelContainerDefinition
