/*
 * Checks that a YAML scalar names a JSON patch or another file passing isJsonOrNonK8sFile,
 * resolved relative to the directory of the containing file. Completion offers directories, so the
 * user can walk into subfolders, plus matching files. Validation first reports a missing target
 * and checks the kind only for an existing file, so each value gets at most one problem.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.isJsonOrNonK8sFile
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * File reference to a JSON patch (or a non-Kubernetes file) next to the containing file.
 */
class KustomizeJsonPatchReferenceType(typeName: String, specInfo: SchemaSpecInfo?) : GenericFileReferenceType(typeName, specInfo) {

  override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
    // For an item that is neither a directory nor a PsiFile, the safe cast hands null to
    // isJsonOrNonK8sFile.
    return Condition { fsItem -> fsItem is PsiDirectory || (fsItem as? PsiFile).isJsonOrNonK8sFile() }
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val vfsFile: VirtualFile? = scalarValue.getVfsFile()
    // A value like patch.json means a sibling of the containing file. A directory path ends as
    // null here and counts as missing.
    val targetFile: PsiFile? = vfsFile
      ?.parent
      ?.findFileByRelativePath(getEffectiveText(scalarValue))
      ?.let { scalarValue.manager.findFile(it) }

    if (targetFile == null) {
      holder.registerProblem(scalarValue,
                         message("KubernetesModelDefinition.file.not.exist.error"),
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    } else if (!targetFile.isJsonOrNonK8sFile()) {
      // Reached only for an existing file that fails isJsonOrNonK8sFile, so it gets the kind error
      // instead of the missing-file error.
      holder.registerProblem(scalarValue,
                         message("KubernetesModelDefinition.json.file.expected.error"),
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    }
  }
}
