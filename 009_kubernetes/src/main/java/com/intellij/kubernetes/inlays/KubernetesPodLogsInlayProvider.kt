/*
 * Adds a logs button, shown only on hover, to the kind line of each top-level workload. A click
 * launches a coroutine in the project's inlay scope. It finds the API model for the editor, reads
 * the namespace and picks out the pods under read actions, then hands them to openPodsLogs.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.TextInlayPresentation
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.awt.Point
import java.awt.event.MouseEvent
import kotlinx.coroutines.launch
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * Shows a logs button at the end of a workload's `kind:` line while the mouse is on that line; a
 * click opens the logs of the workload's pods in the cluster of the selected context.
 */
class KubernetesPodLogsInlayProvider : KubernetesYamlInlayProviderBase() {
  override val providerId: String get() = "kubernetes.pod.logs"
  override val providerDisplayName: String get() = KubernetesBundle.message("KubernetesPodLogsInlayProvider.name")

  override fun getYamlCollector(file: PsiFile, editor: Editor, sink: InlayHintsSink): InlayHintsCollector = object : InlayHintsCollector {
    override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
      val kind = element as? YAMLKeyValue ?: return true
      // The kind value must match exactly and case-sensitively, so a CronJob, for instance, gets
      // no button.
      if (kind.keyText != "kind" || kind.valueText !in WORKLOAD_KINDS) return true
      // Only a mapping directly under a YAML document counts, so kind keys in nested mappings are
      // skipped.
      val resource = kind.parentMapping?.takeIf { it.parent is YAMLDocument } ?: return true
      val lineEnd = file.text.indexOf('\n', kind.textRange.endOffset).let { if (it < 0) file.textLength else it }
      // A range marker, unlike fixed offsets, follows edits made to the line.
      val button = LineHoverAwarePresentation(editor, editor.document.createRangeMarker(kind.textRange.startOffset, lineEnd),
                                              PodLogsButton(file.project, resource), TextInlayPresentation(""))
      sink.addInlineElement(lineEnd, true, button, false)
      return true
    }
  }

  private class PodLogsButton(private val project: Project, private val resource: YAMLMapping) : InlayPresentation {
    override val text: String get() = KubernetesBundle.message("KubernetesPodLogsInlayProvider.button")

    override fun mouseClicked(event: MouseEvent, translated: Point) {
      // PSI is touched only inside readAction, since the coroutine holds no read lock of its own.
      project.service<KubernetesInlayHintsService>().coroutineScope.launch {
        // If no model is found, the click does nothing.
        val apiModel = KubernetesApiProviderProxy.getInstanceAsync(project).findModelForEditor() ?: return@launch
        val namespace = readAction { namespaceOf(resource, apiModel.namespace) }
        // The callback picks the resource's pods out of whatever list openPodsLogs passes it,
        // reading PSI under a read action.
        openPodsLogs(apiModel, namespace) { pods -> readAction { podsOf(resource, pods, namespace) } }
      }
    }
  }

  private companion object {
    /**
     * These are the kinds podsOf can match pods for: a Pod by name, a Job through filterJobPods,
     * and the rest by selector matchLabels.
     */
    val WORKLOAD_KINDS = setOf("Pod", "Job", "Deployment", "StatefulSet", "DaemonSet", "ReplicaSet")
  }
}
