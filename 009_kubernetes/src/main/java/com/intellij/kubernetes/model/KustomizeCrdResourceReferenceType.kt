/*
 * Checks that a YAML scalar names a file that exists, looking the path up relative to the
 * directory of the file that holds the scalar. Only existence is checked, never the target's
 * content, and completion filtering is left to the base type.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * File reference that only checks the referenced file exists next to the containing file.
 */
class KustomizeCrdResourceReferenceType(typeName: String, specInfo: SchemaSpecInfo?) : GenericFileReferenceType(typeName, specInfo) {

  /**
   * Delegates unchanged, so completion offers whatever the base type accepts.
   */
  override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
    return super.getFileFilter(element)
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val vfsFile: VirtualFile? = scalarValue.getVfsFile()
    // Any missing step yields null and so the error below: no virtual file, no parent directory,
    // no match for the path, or a directory target, for which findFile gives no PsiFile.
    val targetFile: PsiFile? = vfsFile
      ?.parent
      ?.findFileByRelativePath(getEffectiveText(scalarValue))
      ?.let { scalarValue.manager.findFile(it) }

    if (targetFile == null) {
      holder.registerProblem(scalarValue,
                         message("KubernetesModelDefinition.file.not.exist.error"),
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    }
  }
}
