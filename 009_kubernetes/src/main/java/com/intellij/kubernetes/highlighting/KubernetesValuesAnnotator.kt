/*
 * Colors the values of YAML key-values in Kubernetes YAML files or chart template files by the
 * meta type the Kubernetes model assigns them. Numbers, booleans, enums, and API versions or kinds
 * each get their own color. A compound type is colored as an enum only when one of its types is an
 * enum. It runs in dumb mode and does nothing in batch mode. Each match adds a silent,
 * information-level annotation that only changes text attributes.
 */
package com.intellij.kubernetes.highlighting

import com.intellij.kubernetes.KubernetesModelProvider
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.kubernetes.model.KubernetesApiVersionType
import com.intellij.kubernetes.model.KubernetesCompoundModelDefinition
import com.intellij.kubernetes.model.KubernetesResourceKindType
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlEnumType
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.meta.model.YamlNumberType
import org.jetbrains.yaml.psi.YAMLKeyValue

class KubernetesValuesAnnotator : Annotator, DumbAware {

  override fun annotate(element: PsiElement, holder: AnnotationHolder) {
    if (holder.isBatchMode) return
    val file = holder.currentAnnotationSession.file
    // The file comes from the annotation session, and a chart template is recognised through its
    // virtual file rather than its PSI.
    if (!file.isKubernetesYaml() && !Chart.isChartsTemplateFile(file.virtualFile)) return

    val service = element.project.service<KubernetesModelProvider>()
    val model = service.getKubernetesModel()
    // Every element that is not a key-value with a value stops here, so only values are colored.
    val value = (element as? YAMLKeyValue)?.value ?: return
    val metaTypeProxy = model.metaTypeProvider.getMetaTypeProxy(value) ?: return
    val type = metaTypeProxy.metaType ?: return
    // Unmatched types, and compound types without an enum part, give null, which ends the call
    // through ?: return.
    val color = when (type) {
               is YamlIntegerType, is YamlNumberType -> KubernetesAnnotatorColor.NUMBER
               is YamlBooleanType -> KubernetesAnnotatorColor.BOOLEAN
               is YamlEnumType -> KubernetesAnnotatorColor.ENUM
               is KubernetesApiVersionType, is KubernetesResourceKindType -> KubernetesAnnotatorColor.GVK
               is KubernetesCompoundModelDefinition -> type.types.firstOrNull { it is YamlEnumType }?.let { KubernetesAnnotatorColor.ENUM }
               else -> null
               } ?: return
    annotateValue(value, holder, color)
  }

  private fun annotateValue(
    e: PsiElement,
    holder: AnnotationHolder,
    annotatorColor: KubernetesAnnotatorColor,
  ) {
    // A silent annotation carries no message, so only the color over the whole value's range is
    // visible.
    holder
      .newSilentAnnotation(HighlightSeverity.INFORMATION)
      .range(e)
      .textAttributes(annotatorColor.textAttributeKey)
      .create()
  }
}
