package com.intellij.kubernetes

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import io.kubernetes.client.common.KubernetesObject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * Queries resources in kubernetes source files on project side and in a kubernetes cluster using API.
 */
abstract class KubernetesClusterQueryService(protected val project: Project,
                                             private val coroutineScope: CoroutineScope) {
  companion object {
    fun getInstance(project: Project): KubernetesClusterQueryService = project.service()
  }

  // Restart requests close to each other are deduplicated and debounced,
  // so the analyzer is restarted only once for them.
  internal val restartRequests = MutableSharedFlow<SmartPsiElementPointer<PsiFile>>(
    replay = 0,
    extraBufferCapacity = Int.MAX_VALUE
  )

  /**
   * Requests within 500 ms of each other are merged by the debounce, so a restart follows 500 ms of
   * quiet; a later request for the same file restarts it again. collectLatest cancels a restart
   * still in progress when a newer request arrives.
   */
  init {
    coroutineScope.launch {
      restartRequests
        .debounce(500.toDuration(DurationUnit.MILLISECONDS))
        .collectLatest { pointer ->
          readAction {
            pointer.element?.let { file ->
              restartAnalyzer(file)
            }
          }
        }
    }
  }

  /**
   * Return resources from source files and a kubernetes cluster matching query properties for specified [entity].
   * @param [element] used to determine chart that the specified [element] belongs to.
   * @param [entity] query properties for resources
   * @param [entityName] optional resource name to query for
   * @param [timeout] optional time to wait for data from cluster.
   * If the cluster data is not ready yet and no [timeout] is given, no cluster resources are returned and
   * a re-run of code analyzer on the file containing [element] is requested once the data arrives.
   */
  fun <T : KubernetesObject> queryResources(element: PsiElement,
                                            entity: KubernetesEntity<T, *>,
                                            entityName: String? = null,
                                            timeout: Duration? = null): Pair<Collection<YAMLMapping>, List<T>> {
    // Any failure while reaching the cluster, other than cancellation, yields null, so only resources
    // from source files are returned.
    val resourcesInCluster: List<T>? = try {
      runBlockingCancellable {
        val cluster = coroutineScope.async(start = CoroutineStart.UNDISPATCHED) {
          val kapi: KubernetesApiProviderInterface = KubernetesApiProviderProxy.getInstanceAsync(project)
          val kami: KubernetesApiModelInterface? = kapi.findModelForEditor()
          kami?.getResource(entity)?.getValue()
        }
        // UNDISPATCHED runs the lookup on this thread up to its first suspension, so cluster data
        // that is already loaded is ready here without waiting for a dispatch.
        if (cluster.isCompleted) {
          cluster.await()
        }
        else if (timeout != null) {
          // When the wait times out, this yields null and no re-analysis is requested for this
          // call.
          withTimeoutOrNull(timeout) { cluster.await() }
        }
        else {
          // data from model is not ready yet. asynchronously request re-run of code analyzer
          // in order to annotate code with error based on actual resource in a cluster.
          coroutineScope.launch {
            // This coroutine is in the service scope, not the runBlocking scope, so it outlives
            // this call and emits only after the cluster data arrives.
            cluster.await()
            val pointer = readAction {
              // A smart pointer is emitted instead of the file, so the element can still be
              // resolved after later edits; a pointer whose element is gone is skipped by the
              // collector.
              SmartPointerManager.getInstance(element.project).createSmartPsiElementPointer(element.containingFile)
            }
            restartRequests.emit(pointer)
          }
          null
        }
      }
    }
    catch (e: ProcessCanceledException) {
      throw e
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Exception) {
      // well, error
      null
    }

    // A null cluster result, whether pending, timed out or failed, becomes an empty list. A null
    // entityName keeps every resource.
    val resources: List<T> = resourcesInCluster?.filter { resource: T ->
      entityName == null || resource.metadata.name == entityName
    }.orEmpty()

    val resolver: KubernetesResolver = project.service()
    val yamlMappingsInSourceFiles: Collection<YAMLMapping> = resolver.findKubernetesResourceObjects(
      chart = Chart.getChartByTemplateElement(element),
      resourceName = entityName,
      kind = entity.kind
    )

    return yamlMappingsInSourceFiles to resources
  }

  /**
   * Passing this service as the reason tags the restart with its source.
   */
  protected open fun restartAnalyzer(file: PsiFile) =
    DaemonCodeAnalyzer.getInstance(project).restart(file, this)
}
