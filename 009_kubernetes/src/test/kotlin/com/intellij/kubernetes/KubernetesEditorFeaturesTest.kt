/*
 * Checks the editor features on Kubernetes YAML: fold placeholders, the deprecated-field
 * inspection, recognising a manifest, and patch injection in a kustomization. Each test writes its
 * files into a fresh project with projectWith and disposes that project in finally. Every test
 * that needs PSI features first builds the model with kubernetesModel(); the file-recognition test
 * does not.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.inspections.KubernetesDeprecatedValuesInspection
import com.intellij.kubernetes.view.vfs.isKubernetesFile
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class KubernetesEditorFeaturesTest {
  /**
   * JUnit gives each test a new folder, and projectWith puts the .system spec caches under it, so
   * no cache is shared between tests.
   */
  @TempDir
  lateinit var dir: Path

  /**
   * A manifest with one example of each folded shape: the resource header, a container with an
   * image, an env var with a value, one with valueFrom, and an exec command with an argument
   * containing a space. It also holds the deprecated serviceAccount field.
   */
  private val deployment = """
    apiVersion: apps/v1
    kind: Deployment
    metadata:
      name: web
    spec:
      template:
        spec:
          serviceAccount: legacy
          containers:
          - name: app
            image: nginx:1.27
            env:
            - name: MODE
              value: fast
            - name: TOKEN
              valueFrom:
                secretKeyRef: {name: s, key: t}
            livenessProbe:
              exec:
                command:
                - sh
                - -c
                - echo ok
  """

  @Test
  fun `folded Kubernetes regions show the resource, containers, env vars and exec commands`() {
    val project = projectWith(dir, mapOf("web.yaml" to deployment, "plain.yaml" to "a:\n  b: 1\n  c: 2"))
    try {
      // Builds the model from the embedded spec before folding runs; its result is not used here.
      project.kubernetesModel()
      val file = project.yaml(dir, "web.yaml")
      val builder = KubernetesFoldingBuilder()
      // false means a full build rather than a quick one; each region is turned into the
      // placeholder text the user would see.
      val placeholders = builder.buildFoldRegions(file, DocumentImpl(file.text), false).map { builder.getPlaceholderText(it) }
      assertTrue("--- web: Deployment" in placeholders, placeholders.toString())
      assertTrue("- app (nginx:1.27)" in placeholders, placeholders.toString())
      assertTrue("- MODE = fast" in placeholders, placeholders.toString())
      // An env var read through valueFrom shows <valueFrom> in place of a value.
      assertTrue("- TOKEN = <valueFrom>" in placeholders, placeholders.toString())
      // The command's arguments are joined with spaces, and "echo ok" is quoted because it
      // contains a space.
      assertTrue("exec: sh -c \"echo ok\"" in placeholders, placeholders.toString())
      // A list is summed up as its item count and the item type: here one Container.
      assertTrue("containers: <1 item: Container>" in placeholders, placeholders.toString())

      val plain = project.yaml(dir, "plain.yaml")
      // A YAML file without apiVersion or kind gets no regions at all from this builder.
      assertEquals(0, builder.buildFoldRegions(plain, DocumentImpl(plain.text), false).size)
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  fun `deprecated inspection reports a deprecated field of the resource`() {
    val project = projectWith(dir, mapOf("web.yaml" to deployment))
    try {
      project.kubernetesModel()
      val file = project.yaml(dir, "web.yaml")
      val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
      // The visitor only sees the elements passed to it, so visit below walks the whole tree and
      // feeds each element in.
      val visitor = KubernetesDeprecatedValuesInspection().buildVisitor(holder, false)
      fun visit(e: PsiElement) {
        e.accept(visitor)
        e.children.forEach(::visit)
      }
      visit(file)
      // Exactly one problem, on an element whose text is serviceAccount; no other field of the
      // manifest is reported.
      assertEquals(listOf("serviceAccount"), holder.results.map { it.psiElement.text })
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  fun `a manifest is a Kubernetes file and a plain YAML file is not`() {
    val project = projectWith(dir, mapOf("web.yaml" to deployment, "plain.yaml" to "name: x\nitems: [1, 2]"))
    try {
      val fs = LocalFileSystem.getInstance()
      // No model is built in this test, so the check works from the file and the project alone.
      assertTrue(isKubernetesFile(fs.findFileByNioFile(dir.resolve("web.yaml"))!!, project))
      assertFalse(isKubernetesFile(fs.findFileByNioFile(dir.resolve("plain.yaml"))!!, project))
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  fun `an inline JSON 6902 patch of a kustomization is injected and gets the JSON 6902 schema, a strategic merge one not`() {
    // The first patch has a target and a list of op entries (JSON 6902); the second is a whole
    // manifest (strategic merge).
    val project = projectWith(dir, mapOf("kustomization.yaml" to """
      resources:
      - web.yaml
      patches:
      - target: {kind: Deployment, name: web}
        patch: |-
          - op: replace
            path: /spec/replicas
            value: 3
      - patch: |-
          apiVersion: apps/v1
          kind: Deployment
          metadata: {name: web}
    """))
    try {
      project.kubernetesModel()
      val patches = mutableListOf<YAMLScalar>()
      fun visit(e: PsiElement) {
        // Patches are collected in document order, so the destructuring below takes the JSON 6902
        // one first.
        if (e is YAMLKeyValue && e.keyText == "patch") patches += e.value as YAMLScalar
        e.children.forEach(::visit)
      }
      visit(project.yaml(dir, "kustomization.yaml"))
      // single() fails the test unless each patch has exactly one injected file.
      val (json6902, strategicMerge) = patches.map { InjectedLanguageManager.getInstance(project).getInjectedPsiFiles(it).single() }
      assertEquals(YAMLLanguage.INSTANCE, json6902.language)
      assertTrue(json6902.text.startsWith("- op: replace"), json6902.text)

      // Finds the JSON 6902 schema provider among all providers by its schema file name; single
      // fails if there are none or several.
      val provider = ExtensionPointName.create<JsonSchemaProviderFactory>("JavaScript.JsonSchema.ProviderFactory").extensionList
        .flatMap { it.getProviders(project) }.single { it.schemaFile.name == "rfc6902-schema.json" }
      assertTrue(provider.isAvailable(json6902.virtualFile))
      // The strategic merge patch is injected too, but the JSON 6902 schema does not apply to it.
      assertFalse(provider.isAvailable(strategicMerge.virtualFile))
    }
    finally {
      Disposer.dispose(project)
    }
  }
}
