/*
 * Checks that a YAML scalar names a Kubernetes resource file, resolved relative to the directory
 * of the file holding the scalar, and optionally accepts a directory as well. The
 * acceptDirectories flag is fixed at construction. It decides both how the path resolves and
 * whether a resolved directory skips the YAML check. Completion ignores the flag and always offers
 * directories plus files passing isNonKustomizationK8sFile. A missing target and a wrong kind give
 * separate errors.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.kubernetes.isNonKustomizationK8sFile
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * File reference to a Kubernetes resource file next to the containing file;
 * directories are accepted as targets only when [acceptDirectories] is set.
 */
open class KustomizeK8sResourceReferenceType(typeName: String,
                                             specInfo: SchemaSpecInfo?,
                                             private val acceptDirectories: Boolean)
  : GenericFileReferenceType(typeName, specInfo) {

  /**
   * Covers the common case, where a directory target is never accepted.
   */
  constructor(typeName: String, specInfo: SchemaSpecInfo?) : this(typeName, specInfo, false)

  override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
    return Condition { fsItem -> fsItem is PsiDirectory || fsItem.isNonKustomizationK8sFile() }
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val psiManager = scalarValue.manager
    val vfsFile: VirtualFile? = scalarValue.getVfsFile()
    // Example: with the flag off and the value base/deploy.yaml, the file must exist in the
    // sibling folder base and pass isKubernetesYaml.
    val targetFile: PsiFileSystemItem? = vfsFile
      ?.parent
      ?.findFileByRelativePath(getEffectiveText(scalarValue))
      ?.let {
        // The directory is tried first. For a plain file findDirectory gives null and findFile
        // takes over. Without the flag, a directory path ends as null and is reported as missing.
        if (acceptDirectories) psiManager.findDirectory(it) ?: psiManager.findFile(it)
        else psiManager.findFile(it)
      }

    if (targetFile == null) {
      holder.registerProblem(scalarValue,
                         message("KubernetesModelDefinition.file.not.exist.error"),
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    }
    else {
      // With the flag on, a directory passes without any content check. Every file, and every
      // target when the flag is off, must pass isKubernetesYaml.
      if (!acceptDirectories || targetFile !is PsiDirectory) {
        if (!(targetFile as? PsiFile).isKubernetesYaml()) {
          holder.registerProblem(scalarValue,
                             message("KubernetesModelDefinition.yaml.file.expected.error"),
                             ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
        }
      }
    }
  }
}
