/*
 * Builds the JSON 6902 schema provider for a project from the RFC 6902 schema text packaged as a
 * class-path resource. Each call to getProviders runs loadSchemaFile again, which reads the
 * resource into a new LightVirtualFile named rfc6902-schema.json and pairs it with the project's
 * PsiManager. DumbAware lets the factory be used while indexing is in progress.
 */
package com.intellij.kubernetes

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.ReflectionUtil
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory

/**
 * Provider for Patch Schemas, as existing built-in json schema
 */
internal class KubernetesJson6902JsonSchemaProviderFactory : JsonSchemaProviderFactory, DumbAware {

    private companion object {
        private const val schemaPath = "rfc6902-spec/rfc6902-schema.json"
        private const val schemaName = "rfc6902-schema.json"

        private fun loadSchemaFile(): VirtualFile {
            // The class loader comes from the class reported by getGrandCallerClass, so the
            // resource is resolved on that class's class path. The !! throws a
            // NullPointerException if no class is reported.
            val grandCallerClass = ReflectionUtil.getGrandCallerClass()!!
            val classLoader = grandCallerClass.classLoader
            // A missing resource fails at once with a RuntimeException that names schemaPath.
            val resourceAsStream = classLoader.getResourceAsStream(schemaPath)
                ?: throw RuntimeException("Unable to load embedded resource: $schemaPath")
            // Reads the whole stream as text and closes it.
            val schemaContent = FileUtil.loadTextAndClose(resourceAsStream)
            return LightVirtualFile(schemaName, schemaContent)
        }
    }

    override fun getProviders(project: Project): List<JsonSchemaFileProvider> {
        return mutableListOf<JsonSchemaFileProvider>(KubernetesJson6902JsonSchemaProvider(loadSchemaFile(), PsiManager.getInstance(project)))
    }
}
