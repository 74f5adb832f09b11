package com.intellij.kubernetes.model

import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiReference
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * A path relative to the folder of the YAML file: the value refers to the file or folder there.
 */
open class GenericFileReferenceType(typeName: String, private val specInfo: SchemaSpecInfo?)
  : YamlReferenceType(typeName, "path"), KubernetesModelDefinition {

  override fun getSpecInfo(): SchemaSpecInfo? = specInfo

  /** Which files and folders completion offers for the value. */
  open fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> = Condition { true }

  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> =
    arrayOf(RelativePathReference(valueScalar))

  private class RelativePathReference(private val scalar: YAMLScalar) : PsiReference {
    override fun getElement(): PsiElement = scalar

    override fun getRangeInElement(): TextRange = TextRange(0, scalar.textLength)

    override fun resolve(): PsiElement? {
      val target = scalar.getVfsFile()?.parent?.findFileByRelativePath(getEffectiveText(scalar)) ?: return null
      return if (target.isDirectory) scalar.manager.findDirectory(target) else scalar.manager.findFile(target)
    }

    override fun getCanonicalText(): String = getEffectiveText(scalar)

    override fun handleElementRename(newElementName: String): PsiElement = scalar

    override fun bindToElement(element: PsiElement): PsiElement = scalar

    override fun isReferenceTo(element: PsiElement): Boolean = scalar.manager.areElementsEquivalent(resolve(), element)

    override fun isSoft(): Boolean = true
  }
}

/** A relative path that names a folder. */
open class GenericDirectoryReferenceType(typeName: String, specInfo: SchemaSpecInfo?) : GenericFileReferenceType(typeName, specInfo) {
  override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> = Condition { it.isDirectory }
}

/**
 * True when the text can only be a path on the local disk: no URL, no git or go-getter address,
 * no remote ref.
 */
fun String.isSurelyLocalPath(): Boolean {
  val text = trim()
  if (text.isEmpty()) return false
  if ("://" in text || "?ref=" in text || text.startsWith("git@") || text.startsWith("git::")) return false
  // remote kustomize bases name a host first: github.com/org/repo//path
  return !Regex("^[a-z0-9-]+(\\.[a-z0-9-]+)+/").containsMatchIn(text)
}
