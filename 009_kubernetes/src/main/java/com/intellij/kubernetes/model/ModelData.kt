package com.intellij.kubernetes.model

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.exc.MismatchedInputException
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.dataformat.yaml.YAMLAnchorReplayingFactory
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.intellij.kubernetes.model.openapi.FieldType
import com.intellij.kubernetes.model.openapi.GroupVersionKind
import com.intellij.kubernetes.model.openapi.OpenApiSpec
import com.intellij.kubernetes.model.openapi.SchemaObject
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.options.advanced.AdvancedSettings
import org.jetbrains.annotations.ApiStatus
import org.yaml.snakeyaml.LoaderOptions
import java.io.IOException
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.extension
import kotlin.io.path.inputStream
import kotlin.io.path.nameWithoutExtension

@ApiStatus.Internal
class ModelData private constructor(val mainSpecData: SpecData, val mergedDefinitions : Map<String, DefinitionInfo>, val editableResources: Set<ResourceIdentity>) {

  /**
   * Pairs a schema with the id it is keyed by in the merged map and with the SchemaSpecInfo of the
   * spec it came from.
   */
  class DefinitionInfo(val id: String, val definition: SchemaObject, val specInfo: SchemaSpecInfo)

  class SpecData(val definitions: Collection<DefinitionInfo>, val editableResources: Set<ResourceIdentity>) {
    companion object {
      /**
       * Used when the main spec cannot be read, so the merge still has something to start from.
       */
      val EMPTY = SpecData(emptyList(), emptySet())
    }
  }

  companion object {

    /**
     * The main spec is always read as OpenAPI, while each auxiliary path is routed by extension;
     * missing files and unsupported extensions are logged and dropped rather than failing the
     * whole load.
     */
    fun createFrom(mainSpecPath: Path, auxiliarySpecPaths: List<Path>): ModelData {
      val mainSpecData = readOpenApiSpec(mainSpecPath) ?: SpecData.EMPTY
      if (mainSpecData.definitions.isEmpty()) {
        logger<ModelData>().warn("Main API Spec is empty")
      }

      val auxiliarySpecPartial = auxiliarySpecPaths.mapNotNull { specPath ->
        if (!specPath.exists()) {
          logger<ModelData>().warn("SpecPath does not exist: $specPath")
          return@mapNotNull null
        }
        // The extension is lowercased, so "CRD.YAML" and "crd.yml" both go to readCrdSpec, while a
        // json file is treated as a full OpenAPI spec.
        when (val extension = specPath.extension.lowercase()) {
          "json" -> readOpenApiSpec(specPath)
          "yaml" -> readCrdSpec(specPath)
          "yml" -> readCrdSpec(specPath)
          else -> {
            logger<ModelData>().warn("Unsupported CRD spec file extension [$extension]. File: $specPath")
            null
          }
        }
      }

      return merge(mainSpecData, auxiliarySpecPartial)
    }

    private fun merge(mainSpec: SpecData, addedSpec: List<SpecData>): ModelData {
      val mergedDefinitions = mutableMapOf<String, DefinitionInfo>()
      val editableResources = mutableSetOf<ResourceIdentity>()

      // The main spec comes first and auxiliary specs follow in list order, so a later definition
      // with the same id replaces an earlier one; editable resources are simply unioned.
      for (spec in listOf(mainSpec) + addedSpec) {
        for (def in spec.definitions) {
          mergedDefinitions[def.id] = def
        }
        editableResources.addAll(spec.editableResources)
      }

      return ModelData(mainSpec, mergedDefinitions, editableResources)
    }

    private fun readOpenApiSpec(specPath: Path): SpecData? {
      val spec = try {
        OpenApiSpec.loadFrom(specPath)
      }
      catch (e: IOException) {
        thisLogger().warn("Failed to read OpenAPI specification from [$specPath]: ${e.message}")
        return null
      } ?: return null

      val editableResources = HashSet<ResourceIdentity>()
      // Each endpoint path contributes GroupVersionKinds, using its post, put and get operations
      // in that order.
      for (endpointEntry in spec.paths.entries) {
        val operations =
          listOfNotNull(endpointEntry.value.post, endpointEntry.value.put, endpointEntry.value.get) // get is needed to get if the resource is read only

        if (operations.isEmpty()) continue
        // For example "/apis/apps/v1/deployments" splits into ["", "apis", "apps", "v1",
        // "deployments"]; paths with fewer than three segments cannot carry a group and version.
        val path = endpointEntry.key.split('/')
        if (path.size < 3) continue
        assert(path[0] == "")

        for (operation in operations) {
          var readOnlyResource = false
          // The id is the last segment of the body parameter's schema ref, e.g.
          // "#/definitions/io.k8s.api.apps.v1.Deployment" gives "io.k8s.api.apps.v1.Deployment";
          // when there is no body, the 200 response schema is used instead and the resource is
          // marked read-only.
          val definitionId = operation.parameters?.find { it.name == "body" }?.schema?.ref?.split('/')?.lastOrNull()
                             ?: operation.responses["200"]?.schema?.ref?.split('/')?.lastOrNull().also({ readOnlyResource = true })
          val definition = spec.definitions[definitionId] ?: continue

          // The kind is the last dot-separated segment, e.g. "Deployment".
          val kind = definitionId!!.split('.').last()

          // "/api/v1/pods" yields the core group "" with version v1, and "/apis/apps/v1/..."
          // yields group apps with version v1; any other shape gives no GVK.
          val gvk = if (path[1] == "api" && path[2] != "") GroupVersionKind("", path[2], kind)
          else if (path[1] == "apis" && path.size > 3 && path[3] != "") GroupVersionKind(path[2], path[3], kind)
          else null

          if (gvk != null) {
            definition.associateWith(gvk)
            if (!readOnlyResource) editableResources += ResourceIdentity.create(gvk)
          }
        }
      }

      // A spec without paths has nothing to derive editability from, so every GVK already attached
      // to its definitions counts as editable.
      if (spec.paths.isEmpty()) {
        spec.definitions.values.forEach {
          it.groupVersionKinds.forEach { gvk ->
            editableResources += ResourceIdentity.create(gvk)
          }
        }
      }

      // Refinements are applied to the whole spec before the DefinitionInfo wrappers are built.
      RefinementApplier(this::class.java.classLoader).apply(spec)
      val specTitle = spec.info?.title
      val possibleVersion= specPath.nameWithoutExtension
      // The file name is taken as a spec version only when it names a known embedded version;
      // otherwise the version stays null.
      val specVersion = possibleVersion.takeIf { it in EMBEDDED_SPEC_VERSIONS }
      val specInfo = SchemaSpecInfo(specTitle, specVersion)
      val definitions = spec.definitions.map {
        DefinitionInfo(it.key, it.value, specInfo)
      }

      return SpecData(definitions, editableResources)
    }

    private fun readCrdSpec(path: Path): SpecData {
      val editableResources = mutableSetOf<ResourceIdentity>()
      val definitions = mutableListOf<DefinitionInfo>()

      for (crdResource in readResources(path)) {
        if (crdResource.kind != "CustomResourceDefinition") continue
        val crdSpec = crdResource.spec ?: continue

        // For v1beta1 CRDs, preserveUnknownFields is on unless it is explicitly false; for other
        // API versions it is on only when explicitly true.
        val isBetaApi = (crdResource.apiVersion == "apiextensions.k8s.io/v1beta1")
        val preserveUnknownFields =
          (isBetaApi && crdSpec.preserveUnknownFields != false) || (!isBetaApi && crdSpec.preserveUnknownFields == true)
        val specInfo = SchemaSpecInfo(null, null, preserveUnknownFields, true)

        val group = crdSpec.group ?: continue
        val kind = crdSpec.names?.kind ?: continue

        val crdName = crdResource.metadata?.name ?: continue

        // The versions list is preferred, and the single legacy version field is used only when
        // that list is missing or empty.
        val versionObjects = crdSpec.versions?.takeIf { it.isNotEmpty() }
                             ?: listOfNotNull(crdSpec.version?.let { CustomResourceDefinitionVersion(it) })

        // This is only valid for v1beta1
        val topLevelDef = crdSpec.validation?.openAPIV3Schema.takeIf { isBetaApi }

        for (it in versionObjects) {
          val version = it.name ?: continue
          // In v1beta1 the top-level schema wins, so the same SchemaObject instance is shared by,
          // and associated with, every version; otherwise each version's own schema is used, or an
          // empty object when it has none.
          val def = topLevelDef ?: it.schema?.openAPIV3Schema
                    ?: SchemaObject()

          prepareSchemaObject(group, version, kind, def, editableResources)
          // Ids combine the CRD name and the version, e.g. "widgets.example.com.v1".
          definitions += DefinitionInfo("${crdName}.${version}", def, specInfo)
        }
      }

      RefinementApplier(this::class.java.classLoader).crdApply(definitions)
      return SpecData(definitions, editableResources)
    }

    private fun prepareSchemaObject(group: String, version: String, kind: String, def: SchemaObject, editableResources: MutableSet<ResourceIdentity>) {
      val gvk = GroupVersionKind(group, version, kind)
      def.associateWith(gvk)
      editableResources += ResourceIdentity.create(gvk)

      // computeIfAbsent adds string-typed apiVersion and kind properties only where the schema
      // does not already define them.
      def.properties.computeIfAbsent("apiVersion") { SchemaObject().also { it.type = FieldType.STRING } }
      def.properties.computeIfAbsent("kind") { SchemaObject().also { it.type = FieldType.STRING } }
    }

    private fun readResources(path: Path): List<CRDResource> {
      val opts = LoaderOptions().apply {
        // The setting is in megabytes and is converted to a code-point count, e.g. 10 gives 10 *
        // 1024 * 1024 = 10485760.
        codePointLimit = AdvancedSettings.getInt("kubernetes.crd.maxFileSizeMb") * 1024 * 1024
      }

      // The anchor-replaying factory expands YAML anchors and aliases so that referenced content
      // is deserialized in place.
      val yamlFactory = YAMLAnchorReplayingFactory(YAMLFactory.builder().loaderOptions(opts).build(), null)
      val yamlMapper = ObjectMapper(yamlFactory).apply {
        registerModule(SimpleModule())
        enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
      }

      val result = mutableListOf<CRDResource>()
      // readValues walks every document in a multi-document YAML stream, so a single file can hold
      // several CRDs.
      path.inputStream().use { input ->
        yamlMapper.readerFor(CRDResource::class.java).readValues<CRDResource>(input).use { iter ->
          while (iter.hasNextValue()) {
            try {
              val crdResourceOrList = iter.nextValue()
              // A document of kind "List" is flattened into its items, so CRDs wrapped in a List
              // are picked up like top-level ones.
              if (crdResourceOrList.kind == "List") {
                result.addAll(crdResourceOrList.items)
              }
              else result.add(crdResourceOrList)
            }
            catch (e: MismatchedInputException) {
              // Documents that don't map to a CRD resource are skipped.
              thisLogger().debug(e)
            }
          }
        }
      }

      return result
    }
  }
}
