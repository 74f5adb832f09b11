/*
 * Injects into YAML scalars the language reported by their Kubernetes meta type when that type is
 * a KubernetesInjectionHostMixin, subject to registry flags. When a scalar contains
 * template-language fragments, such as Helm expressions, those fragments are cut out of the
 * scalar's literal ranges so that only YAML text is injected. In that case quick editing of the
 * injection is also turned off. The resulting ranges go to injectIntoYamlMultiRanges with an empty
 * prefix and suffix.
 */
package com.intellij.kubernetes

import com.intellij.codeInsight.intention.impl.QuickEditActionKeys
import com.intellij.kubernetes.model.KubernetesInjectionHostMixin
import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.components.service
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.psi.util.startOffset
import com.intellij.util.text.TextRangeUtil
import org.jetbrains.yaml.getYamlLiteralRanges
import org.jetbrains.yaml.injectIntoYamlMultiRanges
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Injects languages into YAML scalars whose Kubernetes meta type declares one
 */
internal class KubernetesLanguageInjector : MultiHostInjector {

    override fun elementsToInjectIn(): List<Class<out PsiElement>> {
        return mutableListOf(
            YAMLScalar::class.java
        )
    }

    override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
        if (context !is YAMLScalar) return
        if (!Registry.`is`("kubernetes.language.autoinjection.enabled")) return

        val metaType = context.project.service<KubernetesModelProvider>().getKubernetesModel().metaTypeProvider
            .getMetaTypeProxy(context)?.metaType
        if (metaType !is KubernetesInjectionHostMixin) return;

        val language: Language = metaType.getLanguage(context) ?: return
        // A file with more than one language in its view provider, such as a templated file, is
        // injected only when the separate Helm registry flag is enabled.
        if (context.containingFile.viewProvider.languages.size > 1 &&
                !Registry.`is`("kubernetes.language.autoinjection.helm.enabled")) return

        val outerLanguageFragments = generateSequence(context.node.firstChildNode) { n -> n.treeNext }
            .filter { it is OuterLanguageElement }
            .toList()

        // Explicitly, disable embedded editing for extent
        context.putUserData(QuickEditActionKeys.EDIT_ACTION_AVAILABLE, outerLanguageFragments.isEmpty().let { if (!it) it else null })
        val yamlHostRanges = getYamlLiteralRanges(context)

        // Exclude template language fragments from the injected ranges
        val outerFragments = outerLanguageFragments.map{ it.textRange.shiftLeft(context.startOffset) }
        // For example, a literal range 0..20 with a fragment at 5..10 becomes the two ranges 0..5
        // and 10..20.
        val rangesToInject = yamlHostRanges.flatMapTo(ArrayList()) { TextRangeUtil.excludeRanges(it, outerFragments) }

        if (rangesToInject.isNotEmpty()) {
            // If exclusion removed text at the start, an empty range at the original start is
            // prepended, and an empty range is appended the same way at the end. This keeps the
            // first and last offsets equal to those of the literal ranges.
            if (rangesToInject.first().startOffset != yamlHostRanges.first().startOffset) {
                rangesToInject.add(0, TextRange(yamlHostRanges.first().startOffset, yamlHostRanges.first().startOffset))
            }
            if (rangesToInject.last().endOffset != yamlHostRanges.last().endOffset) {
                rangesToInject.add(TextRange(yamlHostRanges.last().endOffset, yamlHostRanges.last().endOffset))
            }
        }
        // rangesToInject is empty here when every literal range is covered by template fragments.
        injectIntoYamlMultiRanges(registrar, context, rangesToInject, language, "", "")
    }
}
