package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Simple file reference. The value must be a path that is relative to the dir the
 * kubernetes yaml file is in.
 */
internal class SimpleFileReferenceType(typeName: String, specInfo: SchemaSpecInfo?) :
    GenericFileReferenceType(typeName, specInfo) {

    /**
     * Registers a problem when the scalar's path does not resolve to an existing file.
     */
    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        val file = scalarValue.getVfsFile()
        val dir = file?.parent
        // The path resolves against the directory containing this YAML file, not the project root.
        val fileReference = dir?.findFileByRelativePath(getEffectiveText(scalarValue))
        // Any null link in the chain (no virtual file, no parent directory, or no file at the
        // relative path) leaves psiFile null, so the value is reported as a missing file.
        val psiFile = file?.let { dir?.let { fileReference?.let { scalarValue.manager.findFile(fileReference) } } }
        return if (psiFile == null) {
            holder.registerProblem(
                /* psiElement = */ scalarValue,
                /* descriptionTemplate = */ KubernetesBundle.message("KubernetesModelDefinition.file.not.exist.error"),
                /* highlightType = */ ProblemHighlightType.GENERIC_ERROR_OR_WARNING
            )
        } else Unit
    }
}
