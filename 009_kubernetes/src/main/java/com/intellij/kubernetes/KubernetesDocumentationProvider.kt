/*
 * Builds HTML quick documentation for keys and types in Kubernetes YAML files by overriding hooks
 * of the base YAML documentation provider. Both the meta type provider and the descriptions come
 * from the model held by the project's KubernetesModelProvider service. getDocumentation returns a
 * fixed message for fields that accept any key name. Otherwise it joins a header, an optional spec
 * and version line, and a description rendered from markdown.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.KubernetesModelDefinition
import com.intellij.kubernetes.model.RootField
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.meta.impl.YamlDocumentationProviderBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.meta.model.YamlUnstructuredClass

class KubernetesDocumentationProvider : YamlDocumentationProviderBase() {
    override fun getMetaTypeProvider(psiElement: PsiElement): YamlMetaTypeProvider {
        return psiElement.project.service<KubernetesModelProvider>().getKubernetesModel().metaTypeProvider
    }

    override fun isRelevant(element: PsiElement): Boolean {
        return element.containingFile.isKubernetesYaml()
    }

    @NlsSafe
    override fun getDocumentation(project: Project, type: YamlMetaType, field: Field?): String? {
        // Only types from the Kubernetes model are documented, and any other meta type yields
        // null.
        if (type !is KubernetesModelDefinition) return null
        // A RootField is treated as no field, so the header shows the type name rather than a
        // field name.
        val _field = if (field is RootField) null else field
        // Fields that accept any key name get a fixed message chosen by their default type, and
        // other default types fall through to the normal description.
        if (_field?.isAnyNameAllowed == true) {
            when (_field.defaultType) {
                is YamlStringType -> return KubernetesBundle.message("KubernetesDocumentationProvider.any.combination")
                is YamlUnstructuredClass -> return KubernetesBundle.message("KubernetesDocumentationProvider.unstructured.object")
                is YamlAnything -> return KubernetesBundle.message("KubernetesDocumentationProvider.any.value")
            }
        }
        val model = project.service<KubernetesModelProvider>().getKubernetesModel()
        val specInfo = type.getSpecInfo() ?: model.mainSpecInfo
        // The line appears only when a title exists and a version exists that is not
        // "unversioned", and it reads as the title, then the version, then "[embedded]".
        val apiVersionInfo = specInfo.takeIf { it.version != null && it.version != "unversioned" && it.title != null }?.let { "${specInfo.title} ${specInfo.version} [embedded]" }
        val apiVersion = "<p style=\"font-size:9px\">defined in: ${apiVersionInfo}</p>".takeIf { apiVersionInfo != null }

        val description = model.getDescription(type, _field).let {
            // A missing description and one that processMarkdown turns into null both give the
            // no-description message.
            if (it != null) processMarkdown(project, it) ?: KubernetesBundle.message("KubernetesDocumentationProvider.no.description.message")
            else KubernetesBundle.message("KubernetesDocumentationProvider.no.description.message")
        }

        val header = if (_field == null) {
            val typeName = getTypeNameToShow(type)
            "<code><b>$typeName</b></code>"
        } else {
            // For a many-valued field, "[]" is appended after the type name, and any-name fields
            // show an escaped "<any name>" in place of the key.
            val arr = if (_field.isMany) "[]" else ""
            val fieldName = if (!_field.isAnyNameAllowed) _field.name else "&lt;any name&gt;"
            "<code><b>$fieldName:</b>&nbsp;${getTypeNameToShow(_field.defaultType)}$arr</code>"
        }

        // When there is no version info, apiVersion is null, so nothing appears between the header
        // and the break.
        return "<p style=\"font-size:12px\">$header</p>${apiVersion ?: ""}<br>$description"
    }

    private fun getTypeNameToShow(type: YamlMetaType): String {
        return type.displayName
    }
}
