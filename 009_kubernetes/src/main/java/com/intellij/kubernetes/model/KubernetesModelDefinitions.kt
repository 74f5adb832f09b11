package com.intellij.kubernetes.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.KubernetesModelProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.lang.Language
import com.intellij.openapi.components.service
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

/** A meta type built from a Kubernetes schema; it knows the spec it came from. */
interface KubernetesModelDefinition {
  fun getSpecInfo(): SchemaSpecInfo?
}

/** An object type of a Kubernetes schema: its properties are its features. */
open class GenericKubernetesModelDefinition(typeName: String, private val specInfo: SchemaSpecInfo?)
  : YamlMetaClass(typeName), KubernetesModelDefinition {

  init {
    displayName = typeName.substringAfterLast('.')
  }

  override fun getSpecInfo(): SchemaSpecInfo? = specInfo

  /** Adds (or replaces) the feature of the name. */
  fun addFeature(name: String, type: YamlMetaType): Field {
    features.removeIf { !it.isAnyNameAllowed && it.name == name }
    return addFeature(Field(name, type))
  }

  /** True for a map type: its keys are any names. */
  fun hasAnyNameFeature(): Boolean = features.any { it.isAnyNameAllowed }
}

/** The type of a resource document (Pod, Deployment …). */
class KubernetesResourceDefinition(typeName: String, specInfo: SchemaSpecInfo?) : GenericKubernetesModelDefinition(typeName, specInfo)

/** A map of labels (metadata.labels, selector, matchLabels): string keys and values. */
class KubernetesLabelContainerDefinition(typeName: String, specInfo: SchemaSpecInfo?) : GenericKubernetesModelDefinition(typeName, specInfo)

/** A value of one of several types, e.g. int-or-string. */
class KubernetesCompoundModelDefinition(typeName: String, val types: List<YamlMetaType>, private val specInfo: SchemaSpecInfo?)
  : YamlScalarType(typeName, types.joinToString(" | ") { it.displayName }), KubernetesModelDefinition {
  override fun getSpecInfo(): SchemaSpecInfo? = specInfo
}

/** The root field of a resource document. */
class RootField(type: YamlMetaType) : Field("<root>", type)

/** Reports apiVersions (or kinds) that the model knows but does not let be edited. */
interface KubernetesEditabilityValidator {
  fun getResourceIdentity(scalarValue: YAMLScalar): ResourceIdentity?
  fun checkReadOnly(scalarValue: YAMLScalar, holder: ProblemsHolder)
}

/** Reports apiVersions (or kinds) the model does not know. */
interface KubernetesUnknownResourceValidator {
  fun getResourceIdentity(scalarValue: YAMLScalar): ResourceIdentity?
  fun checkKnown(scalarValue: YAMLScalar, holder: ProblemsHolder)
}

/** A scalar type that injects a language into its values. */
interface KubernetesInjectionHostMixin {
  fun getLanguage(context: YAMLScalar): Language?
}

/** Marks file reference types whose target may be a strategic merge patch. */
interface KustomizePatchStrategicMergeReferenceMarker

/**
 * The value of a resource's kind key: completes the kinds the model knows for the apiVersion next
 * to it and reports the ones it does not know.
 */
object KubernetesResourceKindType : YamlScalarType("kind", "string"), KubernetesUnknownResourceValidator {

  private fun apiVersionOf(scalarValue: YAMLScalar): String? =
    ((scalarValue.parent as? YAMLKeyValue)?.parentMapping?.getKeyValueByKey("apiVersion")?.value as? YAMLScalar)?.textValue

  override fun getResourceIdentity(scalarValue: YAMLScalar): ResourceIdentity? =
    apiVersionOf(scalarValue)?.let { ResourceIdentity.create(it, scalarValue.textValue) }

  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> {
    val apiVersion = apiVersionOf(insertedScalar) ?: return emptyList()
    val kinds = insertedScalar.project.service<KubernetesModelProvider>().getKubernetesModel().getKinds(apiVersion) ?: return emptyList()
    return kinds.validKinds.map { LookupElementBuilder.create(it) }
  }

  override fun checkKnown(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val apiVersion = apiVersionOf(scalarValue) ?: return
    val kinds = scalarValue.project.service<KubernetesModelProvider>().getKubernetesModel().getKinds(apiVersion) ?: return
    if (scalarValue.textValue !in kinds.allKinds) {
      holder.registerProblem(scalarValue, KubernetesBundle.message("KubernetesResourceKindType.validation.unknown.resource.kind"),
                             ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    }
  }
}

/** "io.k8s.api.core.v1.EnvVar" gives "EnvVar". */
fun YamlMetaType.getShortKubernetesTypeName(): String = typeName.substringAfterLast('.')

fun YamlMetaType.getShortDisplayName(): String = displayName.substringAfterLast('.')

