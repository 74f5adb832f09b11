/*
 * Supplies an in-memory JSON Schema to the JSON Schema engine for files that pass
 * isKustomizationYamlName and whose injected inline patch is classified as JSON6902. The schema
 * file and PsiManager come in through the constructor, and isAvailable runs the cheap name check
 * before it touches any PSI.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.InlinePatchType
import com.intellij.kubernetes.model.KustomizeInlinePatchMixin
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.SchemaType

/**
 * Provides in-built JSON Schema for RFC 6902 JSONPatch to use for JSON 6902 patches in Kustomizations
 */
internal class KubernetesJson6902JsonSchemaProvider(
    private val schemaFile: VirtualFile,
    private val psiManager: PsiManager
 ) : JsonSchemaFileProvider {

    override fun getSchemaFile(): VirtualFile = schemaFile

    override fun getName(): String = KubernetesBundle.message("KubernetesJson6902JsonSchemaProvider.name")

    override fun isAvailable(file: VirtualFile): Boolean {
        if (!isKustomizationYamlName(file))
            return false

        // PSI access needs a read action, so the lookup is wrapped in runReadActionBlocking. A
        // null result from findFile is passed unchanged to getInlinePatchTypeByInjectedPsi.
        val patchType = runReadActionBlocking { KustomizeInlinePatchMixin.getInlinePatchTypeByInjectedPsi(psiManager.findFile(file)) }
        return patchType == InlinePatchType.JSON6902
    }

    /**
     * Marks the schema as embedded rather than user-configured.
     */
    override fun getSchemaType(): SchemaType = SchemaType.embeddedSchema
}
