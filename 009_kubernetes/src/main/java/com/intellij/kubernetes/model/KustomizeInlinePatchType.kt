package com.intellij.kubernetes.model

import com.intellij.lang.Language
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * The text of a kustomization's inline patch (patches[].patch, patchesJson6902[].patch), YAML or
 * JSON: a list of operations is a JSON 6902 patch, anything else a strategic merge patch.
 */
class KustomizeInlinePatchType(typeName: String, private val specInfo: SchemaSpecInfo?)
  : YamlStringType(typeName), KubernetesModelDefinition, KubernetesInjectionHostMixin, KustomizeInlinePatchMixin {

  override fun getSpecInfo(): SchemaSpecInfo? = specInfo

  /** YAML, which reads the JSON form too. */
  override fun getLanguage(context: YAMLScalar): Language = YAMLLanguage.INSTANCE

  override fun getInlinePatchType(host: YAMLScalar): InlinePatchType =
    if (host.textValue.trimStart().removePrefix("---").trimStart().let { it.startsWith("-") || it.startsWith("[") }) InlinePatchType.JSON6902
    else InlinePatchType.STRATEGIC_MERGE
}
