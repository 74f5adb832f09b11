package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.kubernetes.view.vfs.isPlainKubernetesFile
import com.intellij.lang.Language
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.productMode.IdeProductMode
import com.intellij.psi.PsiFile
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.yaml.YAMLLanguage

/**
 * Base for Kubernetes inline hint providers that use on-demand "click to add/refresh" elements over YAML resource blocks.
 * This class is responsible only for Kubernetes-related bookkeeping:
 *  - Checking Kubernetes file type and editor mode support.
 *  - Launching the while (active) { update() } loops tied to the editor lifetime via EditorUtil.disposeWithEditor
 *
 * For styling and presentation-building helpers, see [InlayHintUtils].
 */
abstract class KubernetesYamlInlayProviderBase : InlayHintsProvider<NoSettings> {

  protected abstract val providerId: String
  protected abstract val providerDisplayName: String


  /**
   * The key is built lazily so that providerId, an abstract property set by the subclass, is read
   * only after construction.
   */
  final override val key: SettingsKey<NoSettings> by lazy {
    SettingsKey(providerId)
  }

  final override val name: String
    get() = providerDisplayName

  override val previewText: String = ""

  override val isVisibleInSettings = true

  override fun isLanguageSupported(language: Language): Boolean = (language is YAMLLanguage)

  final override fun createSettings() = NoSettings()

  final override fun getCollectorFor(file: PsiFile, editor: Editor, settings: NoSettings, sink: InlayHintsSink): InlayHintsCollector? {
    // Files that are not plain Kubernetes YAML get no collector, so no update loop starts for
    // them.
    if (!isPlainKubernetesFile(file)) return null
    // Outside monolith mode the hints appear only when the registry flag is on; otherwise no
    // collector is created.
    if (!IdeProductMode.isMonolith() && !Registry.`is`("kubernetes.inlays.in.split.enabled")) return null
    return getYamlCollector(file, editor, sink)
  }

  /**
   * Return a collector that renders inline hints for YAML in [file].
   * Implementation MUST start at most one long-running update loop bound to [editor] via
   * [startUpdatingJob] and render using [InlayHintUtils] helpers.
   */
  protected abstract fun getYamlCollector(file: PsiFile, editor: Editor, sink: InlayHintsSink): InlayHintsCollector?

  override fun createConfigurable(settings: NoSettings): ImmediateConfigurable = object : ImmediateConfigurable {
    override fun createComponent(listener: ChangeListener) = JPanel()
  }

  /**
   * Basic job management: collectors create a new suspendable [block] only if none or the existing one is inactive. The job is cancelled when the editor is disposed.
   */
  protected fun startUpdatingJob(project: Project, editor: Editor, key: Key<Job>, block: suspend CoroutineScope.() -> Unit) {
    val job = editor.getUserData(key)
    // A still-active job under this key means an update loop is already running for the editor, so
    // a second one is not launched.
    if (job?.isActive == true) return

    val coroutineScope = project.service<KubernetesInlayHintsService>().coroutineScope
    // UNDISPATCHED runs the block on the calling thread until its first suspension, so the first
    // update is not delayed by dispatch.
    val newJob = coroutineScope.launch(start = CoroutineStart.UNDISPATCHED, block = block)

    // Storing the job under the key is what lets later calls see it and skip launching a duplicate
    // loop.
    editor.putUserData(key, newJob)

    // --- Cleanup job when editor dies ---
    EditorUtil.disposeWithEditor(editor, object : Disposable {
      override fun dispose() {
        // Cancels only the job launched by this call; a later replacement job registers its own
        // disposable.
        newJob.cancel()
      }

      override fun toString(): String = "K8S Inlay.Editor:$providerId"
    })
  }
}
