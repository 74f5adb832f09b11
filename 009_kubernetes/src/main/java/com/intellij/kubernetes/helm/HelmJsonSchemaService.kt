/*
 * Supplies JSON schema providers for Helm chart values.schema.json files and keeps them current as
 * files and indexing change. Requests made while indexes are unavailable return an empty list and
 * set a flag. When dumb mode ends, that flag makes the schema service reset so the providers are
 * fetched again. The VFS listener and the dumb-mode listener share one message bus connection,
 * which is disposed together with this service.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.impl.BulkVirtualFileListenerAdapter
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.ide.JsonSchemaService
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

@Service(Service.Level.PROJECT)
class HelmJsonSchemaService(private val project: Project) : Disposable {
  private val valuesSchemaModificationListener = ValuesSchemaModificationListener(project)
  /**
   * True only if the latest provider request came during dumb mode; exitDumbMode clears it
   * atomically so reset runs once per such request.
   */
  private val lastRequestedWhenDumb = AtomicBoolean(false)

  init {
    project.messageBus.connect(this).let {
      it.subscribe(VirtualFileManager.VFS_CHANGES, BulkVirtualFileListenerAdapter(valuesSchemaModificationListener))
      it.subscribe(DumbService.DUMB_MODE, object : DumbService.DumbModeListener {
        override fun exitDumbMode() {
          if (lastRequestedWhenDumb.compareAndSet(true, false)) {
            // schemas were requested while indexes were unavailable; make the schema service recompute them
            project.getServiceIfCreated(JsonSchemaService::class.java)?.reset()
          }
        }
      })
    }
  }

  fun getJsonSchemaFileProviders(): List<JsonSchemaFileProvider> {
    val isDumb = DumbService.isDumb(project)
    // Overwritten on every call, so a later request in smart mode cancels a pending reset.
    lastRequestedWhenDumb.set(isDumb)
    return if (isDumb) {
      Collections.emptyList()
    } else {
      val chartManager = project.service<ChartManager>()

      // Only schema files whose parent directory is the base directory of a chart known to
      // ChartManager become providers; others are dropped.
      FilenameIndex.getVirtualFilesByName("values.schema.json", GlobalSearchScope.projectScope(project))
        .asSequence()
        .filter { chartManager.findChartByBaseDir(it.parent) != null }
        .map { HelmValuesSchemaFileProvider(chartManager, it) }
        .toMutableList()
    }
  }

  /**
   * Nothing to release here; the message bus connection is tied to this disposable.
   */
  override fun dispose() {}
}
