/*
 * Finds Kubernetes labels in YAML PSI and compares label sets. getLabel first tries
 * getObjectLabel, which accepts a key-value of a label container whose enclosing object is
 * ObjectMeta. It then falls back to getSelectorMatchLabel, which accepts label-container
 * key-values reached through a field named selector or matchLabels. Both return the effective key
 * and value text. labelsMatch checks a selector mapping against declared labels, and
 * isLabelTextValid checks text with a regex plus length and edge-character rules.
 */
package com.intellij.kubernetes

import com.intellij.psi.PsiElement
import com.intellij.util.asSafely
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement

fun getObjectLabel(element: PsiElement): Pair<String, String>? {
    return element
        .getTypedAncestorOrSelf<YAMLKeyValue>()
        ?.takeIf { keyValue -> keyValue.getK8sMetaType()?.isKubernetesLabelContainer() == true }
        ?.takeIf { keyValue -> keyValue.parentMapping?.parent?.asSafely<YAMLPsiElement>()?.getK8sMetaType()?.isObjectMeta() == true }
        ?.let(::getEffectiveTextPair)
}

fun getSelectorMatchLabel(element: PsiElement): Pair<String, String>? {
    val labelKeyValue = element.getTypedAncestorOrSelf<YAMLKeyValue>() ?: return null
    return labelKeyValue.getK8sMetaTypeProxy()
        ?.takeIf { proxy -> proxy.metaType.isKubernetesLabelContainer() }
        ?.takeIf { proxy -> proxy.field.name == "selector" || proxy.field.name == "matchLabels" }
        ?.let { getEffectiveTextPair(labelKeyValue) }
}

fun getLabel(element: PsiElement): Pair<String, String>? {
    val label = getObjectLabel(element)
    if (label != null)
        return label
    return getSelectorMatchLabel(element)
}

fun labelsMatch(matchLabels: YAMLMapping, declaredLabels: YAMLMapping): Boolean {
    // Records whether any selector entry could be compared at all. An empty selector, or one made
    // only of template-language entries, ends with false.
    var cleanLabelsPresent = false
    for (matchLabel in matchLabels.keyValues) {
        // Don't allow Helm or other conditional Labels to be resolved... it's not robust enough
        if (containsOtherLanguageElement(matchLabel))
            continue
        cleanLabelsPresent = true
        // Labels that are conditionally present cannot be compared against
        val declaredLabel = declaredLabels.getKeyValueByKeyIgnoreSpaces(getEffectiveKeyText(matchLabel))
            ?.takeIf { !containsOtherLanguageElement(it) }
            ?: return false

        if (getEffectiveValueText(declaredLabel) != getEffectiveValueText(matchLabel))
            return false
    }
    return cleanLabelsPresent
}

fun isLabelTextValid(text: String, isKey: Boolean): Boolean = isLabelTextValid(text, if(isKey) TextRegex.KEY else TextRegex.VALUE)

fun isLabelTextValid(text: String, regex: TextRegex): Boolean {
    if (!regex.matches(text))
        return false
    // Once the regex matches, MERGE_KEY text skips the prefix and name checks.
    if (regex == TextRegex.MERGE_KEY)
        return true
    val parts = text.split('/')
    // More than one slash is rejected: for example, a/b/c splits into three parts. A single part
    // means there is no prefix.
    if (parts.size !in 1..2)
        return false
    val prefix = if (parts.size == 2) parts[0] else null
    // For example, example.com/app-name gives the prefix example.com, which must be at most 253
    // characters, and the name app-name.
    if (prefix != null && prefix.length > 253)
        return false
    val name = if (parts.size == 2) parts[1] else parts[0]
    // An empty name is accepted only for VALUE, and this happens before first() and last() are
    // reached.
    if (regex == TextRegex.VALUE && name.isEmpty())
        return true
    // Names are limited to 63 characters and must begin and end with a letter or digit, so -web
    // and web. both fail.
    if (name.length > 63)
        return false
    if (!name.first().isLetterOrDigit())
        return false
    if (!name.last().isLetterOrDigit())
        return false
    return true
}
