/*
 * Provides editor folding for Kubernetes YAML. Regions are built by the standard YAML folding
 * builder, but only in files recognised as Kubernetes YAML. Placeholder text and the default
 * collapsed state come from the Kubernetes meta type of the folded element. Placeholders are built
 * recursively: key-values and sequence items wrap their value's placeholder, and documents show
 * the object name and resource id. Mappings get type-specific summaries for env vars, containers
 * and exec actions, and sequences show item counts. Parts that contain other-language (template)
 * elements are replaced by marker text.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.config.KubernetesFoldingSettings
import com.intellij.kubernetes.model.GenericKubernetesModelDefinition
import com.intellij.kubernetes.model.getShortDisplayName
import com.intellij.kubernetes.model.getShortKubernetesTypeName
import com.intellij.lang.ASTNode
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.SourceTreeToPsiMap
import org.jetbrains.yaml.folding.YAMLFoldingBuilder
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem
import org.jetbrains.yaml.psi.impl.YAMLArrayImpl
import org.jetbrains.yaml.psi.impl.YAMLBlockSequenceImpl

class KubernetesFoldingBuilder : YAMLFoldingBuilder() {
    override fun buildLanguageFoldRegions(
            descriptors: MutableList<out FoldingDescriptor>,
            root: PsiElement,
            document: Document,
            quick: Boolean
    ) {
        // Non-Kubernetes YAML gets no regions from this builder at all.
        if (root.containingFile.isKubernetesYaml()) {
            super.buildLanguageFoldRegions(descriptors, root, document, quick)
        }
    }

    override fun getLanguagePlaceholderText(node: ASTNode, range: TextRange): String? {
        // Nodes that are not YAML PSI, or that have no Kubernetes-specific text, fall back to the
        // base YAML placeholder.
        val psiElement = SourceTreeToPsiMap.treeElementToPsi(node) as? YAMLPsiElement

        if (psiElement != null) {
            val placeholderText = getPlaceholderText(psiElement)
            if (placeholderText != null) return placeholderText
        }
        return super.getLanguagePlaceholderText(node, range)
    }

    override fun isRegionCollapsedByDefault(node: ASTNode): Boolean {
        val psiElement = SourceTreeToPsiMap.treeElementToPsi(node) as? YAMLPsiElement
        return if (psiElement != null) isCollapsedByDefault(psiElement) else false
    }

    private fun isCollapsedByDefault(psiElement: YAMLPsiElement): Boolean {
        // A key-value is judged by its value's meta type, but a key-value whose value is a
        // sequence gets null here and so is never collapsed by default.
        val k8sMetaType = if (psiElement is YAMLKeyValue) {
            if (psiElement.value !is YAMLSequence) psiElement.getValueK8sMetaType() else null
        } else psiElement.getK8sMetaType()
        // Only EnvVar and ExecAction consult the folding settings, and every other type starts
        // expanded.
        return when (k8sMetaType?.getShortKubernetesTypeName()) {
            "EnvVar" -> KubernetesFoldingSettings.getInstance().COLLAPSE_ENV_VARS
            "ExecAction" -> KubernetesFoldingSettings.getInstance().COLLAPSE_EXEC_ACTIONS
            else -> false
        }
    }

    private fun getPlaceholderText(psiElement: YAMLPsiElement): String? {
        return getRawPlaceholderText(psiElement)
            ?.let { StringUtil.shortenTextWithEllipsis(it, 80, 0, true) }
    }

    private fun getRawPlaceholderText(psiElement: YAMLPsiElement): String? {
        return when (psiElement) {
            is YAMLDocument -> {
                val context = psiElement.project.service<KubernetesModelProvider>().getKubernetesModel()
                val resourceType = context.getResourceId(psiElement)
                // A document with no resource id falls back to the base text. For metadata.name
                // "web", the text is "--- web: " followed by the resource id.
                if (resourceType != null) {
                    val objectName = psiElement.getTopLevelMapping()
                        ?.findKeyValue("metadata", "name")
                        ?.let { getEffectiveValueText(it) } ?: "<name not specified>"
                    "--- $objectName: $resourceType"
                } else null
            }

            is YAMLSequence -> {

                val k8sMetaType = psiElement.getK8sMetaType() ?: return null
                // pluralize gives "item" for one element, so three elements read as "3 items: "
                // plus the short type name.
                val itemCount = psiElement.items.size
                val elementCountStr = "$itemCount ${StringUtil.pluralize("item", itemCount)}: ${k8sMetaType.getShortDisplayName()}"
                // Flow arrays are wrapped in brackets and block sequences in angle brackets, while
                // any other sequence implementation returns null.
                when(psiElement){
                    is YAMLArrayImpl -> "[$elementCountStr]"
                    is YAMLBlockSequenceImpl -> "<$elementCountStr>"
                    else -> null
                }
            }

            is YAMLMapping -> {
                val k8sMetaType = psiElement.getK8sMetaType() ?: return null
                when (k8sMetaType.getShortKubernetesTypeName()) {
                    "EnvVar" -> {
                        // A templated name shows "<calculated>", and a templated value shows an
                        // empty string through the default argument.
                        val varName = psiElement.getKeyValueByKeyIgnoreSpaces("name")
                            ?.let { it.getValueFoldingText("<calculated>") } ?: "<empty name>"
                        val varValue = psiElement.getKeyValueByKeyIgnoreSpaces("value")
                            ?.let { it.getValueFoldingText() } ?: "<empty value>"
                        // "<valueFrom>" is shown only when the value key is absent and valueFrom
                        // is present. For example, name FOO with value bar gives "FOO = bar", and
                        // with neither key it gives "FOO = <empty value>".
                        return if (psiElement.getKeyValueByKeyIgnoreSpaces("value") != null
                            || psiElement.getKeyValueByKeyIgnoreSpaces("valueFrom") == null
                        ) "$varName = $varValue"
                        else "$varName = <valueFrom>"
                    }

                    "Container" -> {
                        val containerName = psiElement.getKeyValueByKeyIgnoreSpaces("name")
                            ?.let { it.getValueFoldingText() } ?: "<empty container name>"
                        val imageName = psiElement.getKeyValueByKeyIgnoreSpaces("image")
                            ?.let { it.getValueFoldingText() } ?: "<image not specified>"
                        return "$containerName ($imageName)"
                    }

                    "ExecAction" -> {
                        // A command that is missing, is not a sequence or renders blank shows
                        // "<not specified>".
                        val command = psiElement.getKeyValueByKeyIgnoreSpaces("command")
                            ?.let { it.value as? YAMLSequence }
                            ?.let { calculateCommandString(it) }
                            ?: "<not specified>"
                        return command
                    }
                }
                // A mapping whose type allows any key names is summarised by its key count, so two
                // keys give "2 items".
                if (k8sMetaType is GenericKubernetesModelDefinition && k8sMetaType.hasAnyNameFeature()) {
                    val itemCount = psiElement.keyValues.size
                    return "$itemCount ${StringUtil.pluralize("item", itemCount)}"
                }
                // For other mapping types, the short display name is the placeholder.
                k8sMetaType.getShortDisplayName()
            }

            is YAMLKeyValue -> {
                psiElement.value?.let { "${YAMLFoldingBuilder.normalizePlaceHolderText(psiElement.keyText)}: ${getPlaceholderText(it)}" }
            }

            is YAMLSequenceItem -> {
                psiElement.value?.let { "- ${getPlaceholderText(it)}" }
            }

            else -> null
        }
    }

    private fun YAMLKeyValue.getValueFoldingText(
        textIfWithTemplates: String = ""
    ): String? {
        // Templated content is never shown raw; the caller's marker text is used instead.
        if (containsOtherLanguageElement(this)) {
            return textIfWithTemplates
        }
        // A blank value gives null, so callers put in their own "<empty ...>" text.
        return getEffectiveValueText(this).takeIf { it.isNotBlank() }
    }

    private fun calculateCommandString(commandSequence: YAMLSequence): String? {
        // Templated items become "<calculated>", items with no value are dropped, and arguments
        // containing spaces are quoted. For example, items sh, -c and "echo hi" give: sh -c "echo
        // hi". A blank result gives null.
        return commandSequence.items.mapNotNull { sequenceItem ->
                if (!containsOtherLanguageElement(sequenceItem)) {
                    sequenceItem.value?.let { getEffectiveText(it) }
                } else {
                    "<calculated>"
                }
            }
            .joinToString(" ") { arg ->
                if (arg.contains(' ')) "\"${arg}\"" else "$arg"
            }
            .takeIf { it.isNotBlank() }
    }
}
