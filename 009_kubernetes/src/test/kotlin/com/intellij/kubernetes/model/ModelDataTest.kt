/*
 * Tests building ModelData from a Swagger spec file plus CRD YAML, and the RegularKubernetesModel
 * built from it. The checks cover which definitions get a group, version and kind, the spec
 * version, which resources are editable, how CRD schemas are split per version, and that a kind
 * reached through a list's items keeps apiVersion and kind while number fields accept decimals.
 * `modelData` writes both inputs to the temp folder and parses them with ModelData.createFrom.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.model.openapi.GroupVersionKind
import com.intellij.kubernetes.projectWith
import com.intellij.kubernetes.scalar
import com.intellij.kubernetes.yaml
import com.intellij.openapi.util.Disposer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

class ModelDataTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Pod is the body of a post and Deployment of a put, while ComponentStatus appears only as a get
   * response; the tests below expect the first two editable and ComponentStatus non-editable.
   */
  private val spec = """
    {"swagger": "2.0", "info": {"title": "Kubernetes", "version": "v1.31.0"},
     "paths": {
       "/api/v1/namespaces/{namespace}/pods": {"post": {"parameters": [{"name": "body", "schema": {"${'$'}ref": "#/definitions/io.k8s.api.core.v1.Pod"}}]}},
       "/apis/apps/v1/namespaces/{namespace}/deployments": {"put": {"parameters": [{"name": "body", "schema": {"${'$'}ref": "#/definitions/io.k8s.api.apps.v1.Deployment"}}]}},
       "/api/v1/componentstatuses": {"get": {"responses": {"200": {"schema": {"${'$'}ref": "#/definitions/io.k8s.api.core.v1.ComponentStatus"}}}}}},
     "definitions": {
       "io.k8s.api.core.v1.Pod": {"type": "object", "properties": {"kind": {"type": "string"}}},
       "io.k8s.api.apps.v1.Deployment": {"type": "object"},
       "io.k8s.api.core.v1.ComponentStatus": {"type": "object"}}}
  """

  /**
   * A v1 CRD with two versions, only v1 having a schema; a v1beta1 CRD with one version and a
   * top-level validation schema; and a ConfigMap document that is no CRD.
   */
  private val crds = """
    apiVersion: apiextensions.k8s.io/v1
    kind: CustomResourceDefinition
    metadata: {name: crontabs.stable.example.com}
    spec:
      group: stable.example.com
      names: {kind: CronTab}
      versions:
      - name: v1
        schema: {openAPIV3Schema: {type: object, properties: {spec: {type: object}}}}
      - name: v2
    ---
    apiVersion: apiextensions.k8s.io/v1beta1
    kind: CustomResourceDefinition
    metadata: {name: widgets.old.example.com}
    spec:
      group: old.example.com
      version: v1alpha1
      names: {kind: Widget}
      validation: {openAPIV3Schema: {type: object, properties: {size: {type: integer}}}}
    ---
    apiVersion: v1
    kind: ConfigMap
    metadata: {name: not-a-crd}
  """

  /**
   * The file name 1.31 matches the spec version expected below, while the info block says v1.31.0.
   */
  private fun modelData(): ModelData {
    val main = dir.resolve("1.31.json").apply { writeText(spec) }
    val crd = dir.resolve("crds.yaml").apply { writeText(crds.trimIndent()) }
    return ModelData.createFrom(main, listOf(crd))
  }

  @Test
  fun `createFrom gives kinds, api versions and editability from spec paths and CRDs`() {
    val data = modelData()
    // The core group is the empty string, so Pod is group "", version v1.
    assertEquals(listOf(GroupVersionKind("", "v1", "Pod")), data.mergedDefinitions.getValue("io.k8s.api.core.v1.Pod").definition.groupVersionKinds)
    assertEquals(listOf(GroupVersionKind("apps", "v1", "Deployment")),
                 data.mergedDefinitions.getValue("io.k8s.api.apps.v1.Deployment").definition.groupVersionKinds)
    assertEquals("1.31", data.mergedDefinitions.getValue("io.k8s.api.core.v1.Pod").specInfo.version)
    // CRD versions show up as group/version, one resource per listed version.
    assertEquals(
      setOf("v1/Pod", "apps/v1/Deployment", "stable.example.com/v1/CronTab", "stable.example.com/v2/CronTab", "old.example.com/v1alpha1/Widget"),
      data.editableResources.map { "${it.apiVersion}/${it.kind}" }.toSet())

    val model = RegularKubernetesModel.createFrom(data)
    assertTrue("stable.example.com/v2" in model.editableFullApiVersions)
    // ComponentStatus is the only non-editable resource, and among v1 kinds only Pod is valid.
    assertEquals(setOf(ResourceIdentity.create("v1", "ComponentStatus")), model.nonEditableResources)
    assertEquals(setOf("ComponentStatus"), model.getKinds("v1")!!.nonEditableKinds.toSet())
    assertEquals(setOf("Pod"), model.getKinds("v1")!!.validKinds.toSet())
  }

  @Test
  fun `CRD versions get their own schema in v1 and share the top-level one in v1beta1`() {
    val data = modelData()
    // CRD definitions are keyed by the CRD's metadata name, a dot and the version.
    val v1 = data.mergedDefinitions.getValue("crontabs.stable.example.com.v1")
    assertTrue("spec" in v1.definition.properties)
    // apiVersion and kind are present even though the schema declares only spec.
    assertTrue("apiVersion" in v1.definition.properties && "kind" in v1.definition.properties)
    // A v1 CRD keeps unknown fields off, while the v1beta1 one below has them on.
    assertFalse(v1.specInfo.preserveUnknownFields)
    assertTrue(v1.specInfo.isCrd)
    // v2 has no schema: an empty object still registers the kind
    assertEquals(setOf("apiVersion", "kind"), data.mergedDefinitions.getValue("crontabs.stable.example.com.v2").definition.properties.keys)

    val beta = data.mergedDefinitions.getValue("widgets.old.example.com.v1alpha1")
    assertTrue("size" in beta.definition.properties)
    assertTrue(beta.specInfo.preserveUnknownFields)
    // The ConfigMap document gives no definition.
    assertFalse("not-a-crd.v1" in data.mergedDefinitions)
  }

  @Test
  fun `a kind first reached through a list's items keeps apiVersion and kind, and number fields take decimals`() {
    // Pod is reached both as a post body and through PodList's items, and its schema declares only
    // a number field, weight.
    val main = dir.resolve("1.31.json").apply { writeText("""
      {"swagger": "2.0", "info": {"title": "Kubernetes", "version": "v1.31.0"},
       "paths": {"/api/v1/namespaces/{namespace}/pods": {
         "post": {"parameters": [{"name": "body", "schema": {"${'$'}ref": "#/definitions/io.k8s.api.core.v1.Pod"}}]},
         "get": {"responses": {"200": {"schema": {"${'$'}ref": "#/definitions/io.k8s.api.core.v1.PodList"}}}}}},
       "definitions": {
         "io.k8s.api.core.v1.PodList": {"type": "object", "properties": {"items": {"type": "array", "items": {"${'$'}ref": "#/definitions/io.k8s.api.core.v1.Pod"}}}},
         "io.k8s.api.core.v1.Pod": {"type": "object", "properties": {"weight": {"type": "number"}}}}}
    """) }
    val pod = RegularKubernetesModel.createFrom(ModelData.createFrom(main, emptyList()))
      .getResourceModel(ResourceIdentity.create("v1", "Pod"))!!.defaultType
    // Neither feature is in Pod's schema, yet both must be present.
    assertNotNull(pod.findFeatureByName("apiVersion"))
    assertNotNull(pod.findFeatureByName("kind"))

    val project = projectWith(dir, mapOf("pod.yaml" to "weight: 0.5"))
    try {
      val file = project.yaml(dir, "pod.yaml")
      val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
      pod.findFeatureByName("weight")!!.defaultType.validateValue(file.scalar("weight", "0.5"), holder)
      // Validating 0.5 against the number type must report nothing.
      assertEquals(emptyList<String>(), holder.results.map { it.descriptionTemplate })
    }
    finally {
      Disposer.dispose(project)
    }
  }
}
