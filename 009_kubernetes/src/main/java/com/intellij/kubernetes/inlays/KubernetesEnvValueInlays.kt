/*
 * Resolves an env entry's valueFrom reference to the ConfigMap or Secret it names and shows the
 * result as an inline hint. The collector picks out each valueFrom key and passes it, with the
 * chart of the file, to findEnvValue. That function looks the resource up through
 * KubernetesResolver and reads the key from its data. The hint goes at the end of the key's line.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.presentation.TextInlayPresentation
import com.intellij.kubernetes.KubernetesResolver
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.util.Base64
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

/** Secret values are not shown in the editor. */
internal const val HIDDEN_SECRET_VALUE = "••••••"

/**
 * Shows the value an env entry gets from a ConfigMap or Secret of the sources
 * (`valueFrom: configMapKeyRef/secretKeyRef: {name, key}`) after its `valueFrom` key; a Secret's
 * value is hidden.
 */
class KubernetesEnvValueInlayProvider : KubernetesYamlInlayProviderBase() {
  override val providerId: String get() = KEY.id
  override val providerDisplayName: String get() = KubernetesBundle.message("KubernetesEnvValueInlayProvider.name")

  override fun getYamlCollector(file: PsiFile, editor: Editor, sink: InlayHintsSink): InlayHintsCollector = object : InlayHintsCollector {
    override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
      val valueFrom = element as? YAMLKeyValue ?: return true
      if (valueFrom.keyText != "valueFrom") return true
      // Returning true keeps the traversal going over other elements even when this one yields no
      // hint.
      val value = findEnvValue(file.project, valueFrom, Chart.getChartByTemplateElement(file)) ?: return true
      // at the end of the `valueFrom:` line
      val keyEnd = valueFrom.key?.textRange?.endOffset ?: valueFrom.textRange.startOffset
      // With no newline after the key the key is on the last line, so the hint goes at the file's
      // end.
      val lineEnd = file.text.indexOf('\n', keyEnd).let { if (it < 0) file.textLength else it }
      sink.addInlineElement(lineEnd, true, TextInlayPresentation(" = $value"), false)
      return true
    }
  }
}

/** The value a `valueFrom` entry refers to in the sources (hidden for a Secret), or null when it is not found. */
internal fun findEnvValue(project: Project, valueFrom: YAMLKeyValue, chart: Chart?): String? {
  val refs = valueFrom.value as? YAMLMapping ?: return null
  // configMapKeyRef is checked first, so when both refs are present the ConfigMap one wins.
  val (ref, kind) = refs.getKeyValueByKeyIgnoreSpaces("configMapKeyRef")?.let { it to "ConfigMap" }
                    ?: refs.getKeyValueByKeyIgnoreSpaces("secretKeyRef")?.let { it to "Secret" }
                    ?: return null
  val refMapping = ref.value as? YAMLMapping ?: return null
  val name = refMapping.getKeyValueByKeyIgnoreSpaces("name")?.let { getEffectiveText(it.value) } ?: return null
  val key = refMapping.getKeyValueByKeyIgnoreSpaces("key")?.let { getEffectiveText(it.value) } ?: return null
  // Only the first matching resource is consulted, however many share the name and kind.
  val resource = project.service<KubernetesResolver>().findKubernetesResourceObjects(chart, name, kind).firstOrNull() ?: return null
  if (kind == "Secret") {
    // For a Secret, stringData is checked before data; the stored value is never read, only
    // whether the key exists.
    val stored = (resource.getKeyValueByKeyIgnoreSpaces("stringData")?.value as? YAMLMapping)?.getKeyValueByKeyIgnoreSpaces(key)
                 ?: (resource.getKeyValueByKeyIgnoreSpaces("data")?.value as? YAMLMapping)?.getKeyValueByKeyIgnoreSpaces(key)
    return stored?.let { HIDDEN_SECRET_VALUE }
  }
  val data = resource.getKeyValueByKeyIgnoreSpaces("data")?.value as? YAMLMapping
  // A key in data wins over the same key in binaryData.
  data?.getKeyValueByKeyIgnoreSpaces(key)?.let { return getEffectiveText(it.value) }
  val binary = (resource.getKeyValueByKeyIgnoreSpaces("binaryData")?.value as? YAMLMapping)?.getKeyValueByKeyIgnoreSpaces(key)
  // binaryData is base64, e.g. aGVsbG8= gives hello; text that is not valid base64 gives null
  // instead of an exception.
  return binary?.let { runCatching { Base64.getDecoder().decode(getEffectiveText(it.value)).decodeToString() }.getOrNull() }
}
