/*
 * Turns the merged definitions of ModelData into YAML meta types and maps each resource identity
 * to a root field. build visits each definition that lists group-version-kinds; typeOf and
 * inlineTypeOf create or reuse a type, newType chooses its kind from the schema, and fill adds one
 * feature per property, recursing through inlineTypeOf. Types are cached by definition id and by
 * schema object, and each is cached before fill runs, so a schema that refers back to itself stops
 * at the cached type instead of looping. Descriptions go to the documentation model as types and
 * fields are made.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.model.openapi.FieldType
import com.intellij.kubernetes.model.openapi.SchemaObject
import com.intellij.openapi.diagnostic.logger
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlEnumType
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlNumberType
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.meta.model.YamlUnstructuredClass
import java.util.IdentityHashMap

/**
 * Builds the meta types of the model's definitions: one root field per resource kind, plus the
 * root of documents of no known kind under [ResourceIdentity.UNDEFINED].
 */
class KubernetesYamlModelBuilder(private val modelData: ModelData, private val documentationModel: KubernetesDocumentationModel) {
  /**
   * One type per definition id, so every property referring to the same id shares it.
   */
  private val typesById = HashMap<String, YamlMetaType>()
  /**
   * Keyed by object identity: the same inline schema object reached twice reuses its type, while
   * two equal-looking inline schemas get separate types.
   */
  private val inlineTypes = IdentityHashMap<SchemaObject, YamlMetaType>()

  fun build(): Map<ResourceIdentity, Field> {
    val result = LinkedHashMap<ResourceIdentity, Field>()
    for ((id, info) in modelData.mergedDefinitions) {
      val gvks = info.definition.groupVersionKinds
      // Definitions without group-version-kinds get no root field; they become types only when a
      // refId reaches them.
      if (gvks.isEmpty()) continue
      val type = typeOf(id, info.definition, info.specInfo, resource = true)
      // Each gvk gets its own RootField over one shared type, so a definition listing two gvks
      // yields two entries.
      for (gvk in gvks) {
        val field = RootField(type).setDeprecated(info.definition.isDeprecated)
        result[ResourceIdentity.create(gvk)] = field
      }
    }
    // Root for documents of no known kind: only the required apiVersion and kind keys, with no
    // spec info.
    val undefined = KubernetesResourceDefinition("K8sResource", null)
    addResourceKeys(undefined)
    result[ResourceIdentity.UNDEFINED] = RootField(undefined)
    return result
  }

  private fun addResourceKeys(type: GenericKubernetesModelDefinition) {
    type.addFeature("apiVersion", KubernetesApiVersionType).setRequired()
    type.addFeature("kind", KubernetesResourceKindType).setRequired()
  }

  private fun typeOf(id: String, schema: SchemaObject, specInfo: SchemaSpecInfo?, resource: Boolean = false): YamlMetaType {
    typesById[id]?.let { return it }
    val type = newType(id, schema, specInfo, resource)
    // Cached before fill so that a property whose ref leads back to this id gets this partly
    // filled type.
    typesById[id] = type
    fill(type, schema, specInfo)
    // Runs after fill; addFeature drops any same-named feature, so the schema's own apiVersion and
    // kind are replaced by the model's required types.
    if (resource && type is GenericKubernetesModelDefinition) addResourceKeys(type)
    return type
  }

  private fun inlineTypeOf(name: String, schema: SchemaObject, specInfo: SchemaSpecInfo?): YamlMetaType {
    schema.refId?.let { refId ->
      val target = modelData.mergedDefinitions[refId] ?: return YamlAnything.getInstance()
      // A referenced definition with gvks is built as a resource and gets the apiVersion and kind
      // keys; an unknown refId gives YamlAnything.
      return typeOf(refId, target.definition, target.specInfo, resource = target.definition.groupVersionKinds.isNotEmpty())
    }
    inlineTypes[schema]?.let { return it }
    val type = newType(name, schema, specInfo, false)
    inlineTypes[schema] = type
    fill(type, schema, specInfo)
    return type
  }

  private fun newType(name: String, schema: SchemaObject, specInfo: SchemaSpecInfo?, resource: Boolean): YamlMetaType {
    // An x-intellij-type wins when its class can be made; this early return skips the description
    // set at the end.
    schema.intellijType?.let { typeName -> createNamedType(typeName, name, specInfo)?.let { return it } }
    // Order matters: int-or-string is checked before the string case, enums need a string type,
    // and a schema with properties or additionalProperties becomes a class before a bare OBJECT
    // falls back to unstructured.
    val type = when {
      resource -> KubernetesResourceDefinition(name, specInfo)
      schema.intOrString == true || schema.format == "int-or-string" ->
        KubernetesCompoundModelDefinition(name, listOf(YamlIntegerType.getInstance(false), YamlStringType.getInstance()), specInfo)
      schema.type == FieldType.STRING && !schema.enumValues.isNullOrEmpty() ->
        YamlEnumType(name).withLiterals(*schema.enumValues!!.filterNotNull().map { it.toString() }.toTypedArray())
      schema.type == FieldType.STRING -> YamlStringType.getInstance()
      schema.type == FieldType.INTEGER -> YamlIntegerType.getInstance(false)
      schema.type == FieldType.NUMBER -> YamlNumberType.getInstance(false)
      schema.type == FieldType.BOOLEAN -> YamlBooleanType.getSharedInstance()
      schema.properties.isNotEmpty() || schema.additionalProperties != null ->
        if (isLabelMap(name, schema)) KubernetesLabelContainerDefinition(name, specInfo) else GenericKubernetesModelDefinition(name, specInfo)
      schema.type == FieldType.OBJECT -> YamlUnstructuredClass.getInstance()
      else -> YamlAnything.getInstance()
    }
    // Keyed by the type object, so where one object comes back for several schemas, the last
    // non-null description wins.
    documentationModel.setDescription(type, schema.description)
    return type
  }

  /** Label maps: string maps of the fields labels, matchLabels and selector. */
  private fun isLabelMap(name: String, schema: SchemaObject): Boolean =
    name.substringAfterLast('.') in LABEL_FIELDS && schema.properties.isEmpty() && schema.additionalProperties?.type == FieldType.STRING

  /** The meta type class of com.intellij.kubernetes.model an x-intellij-type names. */
  private fun createNamedType(className: String, name: String, specInfo: SchemaSpecInfo?): YamlMetaType? =
    try {
      // For example, "KubernetesResourceKindType" gives its object's INSTANCE, while
      // "GenericFileReferenceType" is built through its (String, SchemaSpecInfo?) constructor.
      val typeClass = Class.forName("${ModelData::class.java.packageName}.$className")
      // a Kotlin object's instance, else a new type of the (name, spec) constructor
      (typeClass.fields.firstOrNull { it.name == "INSTANCE" }?.get(null) as? YamlMetaType)
      ?: typeClass.getDeclaredConstructor(String::class.java, SchemaSpecInfo::class.java).also { it.isAccessible = true }
        .newInstance(name, specInfo) as YamlMetaType
    }
    catch (e: ReflectiveOperationException) {
      logger<KubernetesYamlModelBuilder>().warn("Unknown meta type $className", e)
      // Null makes newType choose the type from the schema instead.
      null
    }

  private fun fill(type: YamlMetaType, schema: SchemaObject, specInfo: SchemaSpecInfo?) {
    // Only class types take features; scalars, enums, compound and unstructured types ignore
    // properties.
    if (type !is GenericKubernetesModelDefinition) return
    for ((propertyName, property) in schema.properties) {
      // An array field is typed by its items schema and gets multiplicity many; missing items give
      // YamlAnything.
      val itemSchema = if (property.type == FieldType.ARRAY) property.items else property
      // Inline names extend the owner's, e.g. "io.k8s.api.core.v1.PodSpec" with property
      // "containers" gives "io.k8s.api.core.v1.PodSpec.containers".
      val valueType = itemSchema?.let { inlineTypeOf("${type.typeName}.$propertyName", it, specInfo) } ?: YamlAnything.getInstance()
      val field = type.addFeature(propertyName, valueType)
        .withMultiplicityMany(property.type == FieldType.ARRAY)
        .setDeprecated(property.isDeprecated)
      if (propertyName in schema.required) field.setRequired()
      documentationModel.setDescription(field, property.description)
    }
    // additionalProperties becomes one any-name feature; later named addFeature calls never remove
    // it.
    schema.additionalProperties?.let { valueSchema ->
      val valueType = inlineTypeOf("${type.typeName}.value", valueSchema, specInfo)
      type.addFeature(Field("<any>", valueType).withAnyName())
    }
  }

  private companion object {
    /**
     * Matched against the property name ending an inline name, e.g. "….metadata.labels".
     */
    val LABEL_FIELDS = setOf("labels", "matchLabels", "selector")
  }
}
