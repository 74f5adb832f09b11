/*
 * Validates Kustomize bases entries as directories. A value that isSurelyLocalPath accepts is
 * resolved relative to the containing file's directory, and an error is registered if no directory
 * exists there.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.psi.YAMLScalar

class KustomizeBasesReferenceType(typeName: String, specInfo: SchemaSpecInfo?) :
  GenericDirectoryReferenceType(typeName, specInfo) {

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val path = getEffectiveText(scalarValue)
    // Values that are not surely local are left unchecked.
    if (!path.isSurelyLocalPath()) return
    // A missing file, a missing path, or a path pointing to a plain file all end as null here.
    val directory =
      scalarValue.getVfsFile()
        ?.parent
        ?.findFileByRelativePath(path)
        ?.let(scalarValue.manager::findDirectory)

    if (directory == null) {
      holder.registerProblem(scalarValue, KubernetesBundle.message("KubernetesModelDefinition.directory.not.exist.error"), ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    }
  }
}
