/*
 * Checks that KubernetesEnvValueInlayProvider adds an inlay after each container env entry whose
 * valueFrom names a key of a ConfigMap or Secret in the project. The inlay shows the ConfigMap's
 * value, or HIDDEN_SECRET_VALUE for a Secret. The collector runs on a minimal Editor with just a
 * document, the project and a component, and the sink records what it receives.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.collectAll
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.kubernetes.projectWith
import com.intellij.kubernetes.yaml
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import java.nio.file.Path
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class KubernetesEnvValueInlayProviderTest {
  @TempDir
  lateinit var dir: Path

  private val deployment = """
    apiVersion: apps/v1
    kind: Deployment
    metadata:
      name: web
    spec:
      template:
        spec:
          containers:
            - name: app
              env:
                - name: LOG_LEVEL
                  valueFrom:
                    configMapKeyRef:
                      name: app-config
                      key: level
                - name: PASSWORD
                  valueFrom:
                    secretKeyRef:
                      name: app-secret
                      key: password
                - name: MISSING
                  valueFrom:
                    configMapKeyRef:
                      name: app-config
                      key: nope
  """

  @Test
  fun `env entries from a ConfigMap show its value, from a Secret a hidden one, unknown keys nothing`() {
    val project = projectWith(dir, mapOf(
      "k8s/deployment.yaml" to deployment,
      "k8s/config.yaml" to "apiVersion: v1\nkind: ConfigMap\nmetadata:\n  name: app-config\ndata:\n  level: debug\n",
      "k8s/secret.yaml" to "apiVersion: v1\nkind: Secret\nmetadata:\n  name: app-secret\ndata:\n  password: czNjcjN0\n"))
    val file = project.yaml(dir, "k8s/deployment.yaml")
    // Only document, project and component are provided; the document is built from the file text.
    val editor = object : UserDataHolderBase(), Editor {
      private val document = DocumentImpl(file.text)
      override fun getDocument(): Document = document
      override fun getProject(): Project = project
      override fun getComponent() = JPanel()
    }
    // Each inlay is kept as its offset and presentation text, in the order added.
    val inlays = mutableListOf<Pair<Int, String>>()
    val sink = object : InlayHintsSink {
      override fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean) {
        inlays += offset to presentation.text
      }
    }
    val provider = KubernetesEnvValueInlayProvider()
    provider.getCollectorFor(file, editor, NoSettings(), sink)!!.collectAll(file, editor, sink)

    // MISSING names key nope, which app-config lacks, so it adds nothing; two inlays are expected,
    // in file order.
    assertEquals(listOf(" = debug", " = $HIDDEN_SECRET_VALUE"), inlays.map { it.second })
    // The text before each offset ends, on its own line, with valueFrom:, so both inlays sit on a
    // valueFrom line after that key.
    assertEquals(listOf("valueFrom:", "valueFrom:"), inlays.map { (offset, _) -> file.text.substring(0, offset).lines().last().trim() })
    // A YAML file in its own project, with no apiVersion or kind, gets no collector at all.
    val plain = projectWith(dir.resolve("plain"), mapOf("a.yaml" to "x: 1"))
    assertNull(provider.getCollectorFor(plain.yaml(dir.resolve("plain"), "a.yaml"), editor, NoSettings(), sink))
  }
}
