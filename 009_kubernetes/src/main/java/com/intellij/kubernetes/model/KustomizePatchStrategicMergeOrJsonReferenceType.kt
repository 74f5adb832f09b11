/*
 * Checks that a YAML scalar names a patch file, resolved relative to the directory of the
 * containing file. The file may be either a Kubernetes resource passing isNonKustomizationK8sFile
 * or a file passing isJsonOrNonK8sFile. Completion and validation use the same two checks, so the
 * offered files match the accepted ones. The type also implements
 * KustomizePatchStrategicMergeReferenceMarker. Validation reports a missing target first and
 * checks the kind only for an existing file.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.isJsonOrNonK8sFile
import com.intellij.kubernetes.isNonKustomizationK8sFile
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * File reference to either a strategic merge patch (Kubernetes resource) or a JSON patch next to the containing file.
 */
class KustomizePatchStrategicMergeOrJsonReferenceType(typeName: String, specInfo: SchemaSpecInfo?)
  : GenericFileReferenceType(typeName, specInfo), KustomizePatchStrategicMergeReferenceMarker {

  override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
    // Unlike the sibling types, there is no PsiDirectory clause, so a directory is offered only if
    // one of these checks itself accepts it.
    return Condition { fsItem ->
      fsItem.isNonKustomizationK8sFile()
      || (fsItem as? PsiFile).isJsonOrNonK8sFile()
    }
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val psiManager = scalarValue.manager
    val vfsFile: VirtualFile? = scalarValue.getVfsFile()
    // Only findFile is used, so a path naming a directory fails to resolve and is reported as
    // missing.
    val targetFile: PsiFile? = vfsFile
      ?.parent
      ?.findFileByRelativePath(getEffectiveText(scalarValue))
      ?.let { psiManager.findFile(it) }

    if (targetFile == null) {
      holder.registerProblem(scalarValue,
                         message("KubernetesModelDefinition.file.not.exist.error"),
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    }
    else {
      // A file passing either check is accepted. Only a file failing both gets the combined kind
      // error.
      if (!targetFile.isNonKustomizationK8sFile() && !targetFile.isJsonOrNonK8sFile()) {
        holder.registerProblem(scalarValue,
                           message("KubernetesModelDefinition.yaml.k8sResourceOrJsonPatch.expected.error"),
                           ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
      }
    }
  }
}
