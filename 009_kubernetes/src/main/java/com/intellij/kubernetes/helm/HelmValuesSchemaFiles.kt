/*
 * Links each chart's values.schema.json to the values files of that chart, and resets the
 * JSON-schema service when such a schema file changes. The provider finds its chart from the
 * schema's parent folder on every call, so charts added or removed later are noticed. The listener
 * matches files by name only, so a values.schema.json in any folder triggers a reset.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileMoveEvent
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.SchemaType
import com.jetbrains.jsonSchema.ide.JsonSchemaService

private const val VALUES_SCHEMA_FILE = "values.schema.json"

/** A chart's values.schema.json, the schema of the values files of that chart. */
class HelmValuesSchemaFileProvider(private val chartManager: ChartManager, private val schemaFile: VirtualFile) : JsonSchemaFileProvider {
  /**
   * Not cached. This is null when the schema's folder is no known chart base folder, and then
   * isAvailable is false for every file.
   */
  private val chart: Chart? get() = chartManager.findChartByBaseDir(schemaFile.parent)

  override fun isAvailable(file: VirtualFile): Boolean = chart?.availableValuesFiles?.contains(file) == true

  /**
   * Uses the name from Chart.yaml, or else the folder name when no chart is found.
   */
  override fun getName(): String = "Helm values of ${chart?.model?.name ?: schemaFile.parent?.name}"

  override fun getSchemaFile(): VirtualFile = schemaFile

  override fun getSchemaType(): SchemaType = SchemaType.userSchema
}

/** Makes the JSON-schema service look for the charts' schemas again when a values.schema.json comes, goes or changes. */
class ValuesSchemaModificationListener(private val project: Project) : VirtualFileListener {
  private fun changed(name: String) {
    // When the service has not been created, nothing is cached yet, so there is nothing to reset.
    if (name == VALUES_SCHEMA_FILE) project.getServiceIfCreated(JsonSchemaService::class.java)?.reset()
  }

  override fun contentsChanged(event: VirtualFileEvent) = changed(event.fileName)
  override fun fileCreated(event: VirtualFileEvent) = changed(event.fileName)
  override fun fileDeleted(event: VirtualFileEvent) = changed(event.fileName)
  override fun fileMoved(event: VirtualFileMoveEvent) = changed(event.fileName)
  /**
   * On a rename, the old name arrives as oldValue, so renaming a file away from values.schema.json
   * also triggers a reset.
   */
  override fun propertyChanged(event: VirtualFilePropertyEvent) {
    changed(event.fileName)
    (event.oldValue as? String)?.let(::changed)
  }
}
