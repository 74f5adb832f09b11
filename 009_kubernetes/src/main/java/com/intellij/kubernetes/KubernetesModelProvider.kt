/*
 * Keeps the project's Kubernetes model as a lazily started Deferred inside a MutableStateFlow and
 * rebuilds it in the background from the spec files that KubernetesSpecManager supplies. Settings
 * changes reset the flow to a new deferred. A collector started in init waits on each published
 * deferred and then, on the EDT, drops PSI caches, refreshes editor notifications and restarts
 * highlighting. Callers either read the model without blocking, getting KubernetesModel.Empty
 * until a build finishes, or suspend until it is built.
 */
package com.intellij.kubernetes

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.KubernetesModel
import com.intellij.kubernetes.model.ModelData
import com.intellij.kubernetes.model.RegularKubernetesModel
import com.intellij.kubernetes.util.awaitLazily
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Service.Level.PROJECT
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotifications
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.CancellationException

@Service(PROJECT)
@ApiStatus.Internal
class KubernetesModelProvider(
    private val project: Project,
    private val cs: CoroutineScope
) : Disposable {

    /**
     * Built with CoroutineStart.LAZY, so no spec loading runs until something starts or awaits
     * this deferred.
     */
    private val currentModel = MutableStateFlow(buildKubernetesModelLazily())

    init {
        val connection = project.messageBus.connect(this)
        connection.subscribe(KubernetesProjectSettings.Companion.TOPIC, KubernetesSettingsListener(project))
        // Each time a new model is built, drop caches and restart highlighting
        cs.launch(start = CoroutineStart.UNDISPATCHED) {
            // collectLatest cancels handling of the previous deferred when a new one is published,
            // so only the newest model triggers the cache drop and restart.
            currentModel.collectLatest { deferredModel ->
                try {
                    deferredModel.awaitLazily()
                    logger<KubernetesModelProvider>().info("New Kubernetes model has been built, restarting highlighting")
                    withContext(Dispatchers.EDT) {
                        PsiManager.getInstance(project).dropPsiCaches()
                        EditorNotifications.getInstance(project).updateAllNotifications()
                        DaemonCodeAnalyzer.getInstance(project).restart(this@KubernetesModelProvider)
                    }
                } catch (t: Throwable) {
                    // ensureActive rethrows only when the collecting coroutine itself is
                    // cancelled; a cancellation coming from the awaited deferred, such as reset
                    // cancelling the old one, is swallowed so collection goes on.
                    if (t is CancellationException) {
                        ensureActive()
                    } else {
                        logger<KubernetesModelProvider>().warn("Failed to process Kubernetes model rebuild", t)
                    }
                }
            }
        }
    }

    /**
     * Non-blocking. On the first call the lazy deferred is not started, so it is started here and
     * Empty is returned; once it finishes, later calls return the built model. A deferred that
     * failed also reports isCancelled, so it is replaced as well.
     */
    fun getKubernetesModel(): KubernetesModel {
        val deferred = currentModel.value
        if (deferred.isCompleted && !deferred.isCancelled)
            return deferred.getCompleted()
        // A cancelled deferred can never complete, so a fresh lazy one is published and started.
        if (deferred.isCancelled)
            currentModel.update { buildKubernetesModelLazily() }
        // start() returns false when the deferred is already running or done, so repeated calls
        // never launch a second build.
        val started = currentModel.value.start()
        if (!started) {
            logger<KubernetesModelProvider>().debug("Model build already running, skipping new launch")
        }
        return KubernetesModel.Empty
    }

    /**
     * await starts a lazy deferred and suspends until the build finishes, rethrowing its failure
     * if it has one.
     */
    suspend fun getKubernetesModelAsync(): KubernetesModel {
        val deferred = currentModel.value
        if (!deferred.isCancelled) {
            return deferred.await()
        }
        currentModel.update { oldModelProvider ->
            oldModelProvider.cancel()
            buildKubernetesModelLazily()
        }
        return currentModel.value.await()
    }

    /**
     * Cancels the current build with a message and publishes one that reloads the specs. The new
     * deferred stays lazy until something starts it.
     */
    fun reset() {
        currentModel.update { oldModelProvider ->
            oldModelProvider.cancel(CancellationException("Kubernetes model has been reset"))
            buildKubernetesModelLazily(true)
        }
    }

    companion object {
        fun getInstance(project: Project) = project.service<KubernetesModelProvider>()
    }

    /**
     * Empty, but this service is still the parent Disposable of the message bus connection, which
     * is closed when the service is disposed.
     */
    override fun dispose() {}

    private fun buildKubernetesModelLazily(forceReload: Boolean = false): Deferred<KubernetesModel> {
        return cs.async(start = CoroutineStart.LAZY) {
            // cancellable = false keeps the user from cancelling the build from the progress
            // indicator.
            withBackgroundProgress(project, KubernetesBundle.message("kubernetes.model.provider.model.refresh.title"), cancellable = false) {
                val specManager = project.service<KubernetesSpecManager>()
                val apiSpecFile = specManager.getApiSpecFilePath(forceReload)
                val crdSpecFiles = specManager.getCrdSpecFilePaths(forceReload)
                val internalSpecFiles = specManager.getInternalSpecFilePaths(forceReload)
                // An absent API spec path throws here, which completes the deferred exceptionally.
                val modelData = ModelData.createFrom(apiSpecFile!!, (crdSpecFiles + internalSpecFiles))
                RegularKubernetesModel.createFrom(modelData)
            }
        }
    }

    private class KubernetesSettingsListener(private val project: Project): KubernetesProjectSettings.Listener {

        /**
         * Delegates to the cluster handler, so a context switch resets the model only when specs
         * come from the cluster.
         */
        override fun onContextNameChanged(oldValue: String?, newValue: String?) {
            onCurrentClusterChanged()
        }

        override fun onApiVersionChanged() {
            resetModelProviderAndRestartAnalyzer("API version changed, resetting model")
        }

        override fun onCrdSpecSourcesChanged() {
            resetModelProviderAndRestartAnalyzer("CRD sources changed, resetting model")
        }

        override fun onCurrentClusterChanged() {
            if (KubernetesProjectSettings.getInstance(project).state.getSpecFromCluster) {
                resetModelProviderAndRestartAnalyzer("Cluster changed, resetting model")
            }
        }

        private fun resetModelProviderAndRestartAnalyzer(msg: String) {
            logger<KubernetesSettingsListener>().info(msg)
            project.service<KubernetesModelProvider>().reset()
            // Restarts highlighting right away, before the new model exists; the collector
            // restarts it again once the build completes.
            DaemonCodeAnalyzer.getInstance(project).restart(this)
        }

    }
}
