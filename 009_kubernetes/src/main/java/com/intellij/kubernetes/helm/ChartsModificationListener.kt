/*
 * Watches virtual file system changes that can affect Helm charts and turns them into IDE
 * refreshes away from the VFS callback thread. The VFS callbacks filter events and hand each list,
 * without waiting, to a bounded channel. A coroutine started at construction drains every queued
 * list at once and handles the merged batch in one read-then-write action. In the read part each
 * event becomes a DelayedWriteActionInfo, built from ChartManager lookups, and the results are
 * merged. The write part then restarts highlighting, reparses collected files and bumps
 * modificationTracker, each only if the merged result asks for it.
 */
package com.intellij.kubernetes.helm

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.openapi.application.readAndBackgroundWriteAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.BulkFileListenerBackgroundable
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.psi.PsiDocumentManager
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

class ChartsModificationListener(
  private val project: Project,
  private val cs: CoroutineScope,
) : BulkFileListenerBackgroundable {

  /**
   * Bound on queued event lists, not on events; once this many lists wait unprocessed, further
   * lists are dropped with a warning in handleEvents.
   */
  private val DEFAULT_CHART_EVENTS_CHANNEL_CAPACITY = 1024

  private val queue = Channel<List<VFileEvent>>(DEFAULT_CHART_EVENTS_CHANNEL_CAPACITY)
  /**
   * Incremented only inside the write action of processEvents, at most once per processed batch.
   */
  private val simpleModificationTracker = SimpleModificationTracker()

  /**
   * The loop is launched from the constructor, so cs must already accept work when the listener is
   * created.
   */
  init {
    startEventProcessingLoop()
  }

  /**
   * Deletions are taken before they are applied, while the file still has its parent and name, so
   * the chart it belonged to can still be found.
   */
  override fun before(events: List<VFileEvent>) {
    val beforeEvents = events.filterIsInstance<VFileDeleteEvent>()
    if (beforeEvents.isEmpty()) {
      return
    }
    handleEvents(beforeEvents)
  }

  override fun after(events: List<VFileEvent>) {
    // Creations, moves, renames and content edits are taken after they are applied, so the file
    // already sits at its new place with its new name.
    val afterEvents = events.filter { it is VFileCreateEvent || it is VFileMoveEvent || it is VFilePropertyChangeEvent || it is VFileContentChangeEvent }
    if (afterEvents.isEmpty()) {
      return
    }
    handleEvents(afterEvents)
  }

  private fun handleEvents(events: List<VFileEvent>) {
    // trySend never suspends, so the VFS callback is not held up; it fails when the channel is
    // full or closed, and that event list is then lost.
    val result = queue.trySend(events)
    if (result.isFailure) {
      thisLogger().warn("Failed to schedule processing for events: $events")
      if (result.isClosed) {
        thisLogger().warn("The channel is closed")
      }
    }
  }

  /**
   * Read-only view of the counter; callers compare counts to learn that chart-related state
   * changed.
   */
  val modificationTracker: ModificationTracker = simpleModificationTracker

  private fun triggerModification() {
    simpleModificationTracker.incModificationCount()
  }

  private fun startEventProcessingLoop(): Job {
    return cs.launch {
      // A failure in one batch is logged and the loop goes on; ensureActive rethrows if the scope
      // was cancelled, which ends the loop instead of logging.
      while (isActive) {
        try {
          val newEvents = receiveAllAvailable()

          logger<ChartsModificationListener>().debug("Received ${newEvents.size} event(s), processing...")

          processEvents(newEvents)
        } catch (e: Exception) {
          ensureActive()
          logger<CoroutineScope>().warn("Failed to process events", e)
        }
      }
    }
  }

  /**
   * Suspends only for the first list, then takes whatever else is already queued without waiting.
   * Example: lists of 2, 1 and 4 events queued together come back as one list of 7, handled by a
   * single write action.
   */
  private suspend fun receiveAllAvailable(): List<VFileEvent> {
    val events = ArrayList<VFileEvent>()
    events.addAll(queue.receive())
    while (coroutineContext.isActive) {
      // tryReceive yields null when nothing is queued or the channel is closed, which ends the
      // draining.
      val remaining = queue.tryReceive().getOrNull() ?: break
      events.addAll(remaining)
    }
    return events
  }

  private suspend fun processEvents(events: List<VFileEvent>) {
    // Chart lookups and event mapping run in the read part; IDE state is changed only in the
    // nested writeAction.
    readAndBackgroundWriteAction {
      var shouldRehighlight = false
      var shouldTriggerModification = false
      val filesToReparse = mutableListOf<VirtualFile>()

      for (event in events) {
        val delayedWriteActionInfo = processEvent(event)

        // Flags are ORed and file lists concatenated, so one event asking for rehighlighting is
        // enough for the whole batch.
        shouldRehighlight = shouldRehighlight || delayedWriteActionInfo.rehighlight
        shouldTriggerModification = shouldTriggerModification || delayedWriteActionInfo.triggerModification
        filesToReparse.addAll(delayedWriteActionInfo.reparseFiles)
      }

      // When every event mapped to DEFAULT, no write action is taken at all.
      if (!shouldRehighlight && !shouldTriggerModification && filesToReparse.isEmpty()) {
        return@readAndBackgroundWriteAction value(Unit)
      }

      writeAction {
        if (shouldRehighlight) {
          DaemonCodeAnalyzer.getInstance(project).restart("Helm Charts Modification")
        }
        if (filesToReparse.isNotEmpty()) {
          PsiDocumentManager.getInstance(project).reparseFiles(filesToReparse, true)
        }
        if (shouldTriggerModification) {
          triggerModification()
        }
      }
    }
  }

  private fun processEvent(event: VFileEvent): DelayedWriteActionInfo {
    // Events without a file yield DEFAULT.
    val file = event.file ?: return DelayedWriteActionInfo.DEFAULT

    return when (event) {
      is VFileDeleteEvent -> {
        // A deleted file with no parent yields DEFAULT.
        val parent = file.parent ?: return DelayedWriteActionInfo.DEFAULT
        removed(parent, file)
      }

      is VFileCreateEvent -> {
        created(oldParent = null, null, file)
      }

      is VFileMoveEvent -> {
        // A move is treated as removal from the old parent plus creation at the new place;
        // oldParent is passed on so created can tell this was a move.
        removed(event.oldParent, file) + created(event.oldParent, null, file)
      }

      is VFilePropertyChangeEvent -> {
        // Only renames that really change the name are handled; other property changes yield
        // DEFAULT.
        if (event.propertyName != VirtualFile.PROP_NAME || event.oldValue == event.newValue) {
          return DelayedWriteActionInfo.DEFAULT
        }
        val parent = event.file.parent
        val oldName = event.oldValue as? String ?: return DelayedWriteActionInfo.DEFAULT
        // Removal is checked under the old name, since the file already carries the new one; the
        // unchanged parent is passed as oldParent, which marks the event as a rename in created.
        removed(parent!!, oldName, event.file.isDirectory) + created(parent, oldName, event.file)
      }

      is VFileContentChangeEvent -> {
        // Content edits matter only for a chart's values or requirements files, as decided by
        // invalidateHighlighting.
        invalidateHighlighting(findRelatedChart(file), file)
      }

      else -> {
        DelayedWriteActionInfo.DEFAULT
      }
    }

  }

  private fun removed(parent: VirtualFile, file: VirtualFile): DelayedWriteActionInfo {
    return removed(parent, file.nameSequence, file.isDirectory)
  }

  /**
   * Maps a removal to the chart it affects. Directories matter only in or as a charts folder;
   * files matter only by the names that Chart.isChartYamlName, isRequirementsYamlName and
   * isValuesYamlName accept. Anything else yields DEFAULT.
   */
  private fun removed(parent: VirtualFile, fileName: CharSequence, isDirectory: Boolean): DelayedWriteActionInfo {
    val chartManager = project.service<ChartManager>()
    val parentParent = parent.parent

    if (isDirectory) {
      val relatedChartBaseDir = when {
        // When the Name is /charts, and we know we are in root, then we are deleting a subchart of the parent
        parent.nameSequence == "charts" -> parentParent
        // When the removed directory itself is /charts, the chart containing it loses its subcharts
        fileName == "charts" -> parent
        // Otherwise, it is a random directory that does not concern us
        else -> null
      }

      // A null base dir gives a null chart, which invalidateHighlighting turns into DEFAULT.
      val chart = relatedChartBaseDir?.let { chartManager.findChartByBaseDir(it) }
      return invalidateHighlighting(chart)
    }

    // Example: removing a/charts/b/Chart.yaml gives parent b and grandparent charts, so chart a is
    // rehighlighted, and every file under a/charts/b/templates is scheduled for reparsing.
    if (Chart.isChartYamlName(fileName)) {
      val rehighlightAction = if (parentParent?.nameSequence == "charts") {
        // When the grandparent directory is /charts, and we know we are in root, then we are deleting a subchart of the parent
        val parent = parentParent?.parent
        val chart = parent?.let { chartManager.findChartByBaseDir(it) }
        invalidateHighlighting(chart)
      }
      else {
        DelayedWriteActionInfo.DEFAULT
      }

      val file = parent.findChild("templates")
      val reparseAction = if (file != null && file.isDirectory) {
        // When deleting Chart.yaml, the entire chart become invalid, we also need to reparse entire tree of files
        reparseFilesInDir(file)
      }
      else {
        DelayedWriteActionInfo.DEFAULT
      }

      return rehighlightAction + reparseAction
    }

    if (Chart.isRequirementsYamlName(fileName)) {
      return invalidateHighlighting(chartManager.findChartByBaseDir(parent))
    }

    if (Chart.isValuesYamlName(fileName)) {
      // When no chart has parent as its base dir, the lookup falls back to
      // findChartByNonSpecialSubDir.
      val relatedChart = chartManager.findChartByBaseDir(parent)
      return if (relatedChart != null) {
        invalidateHighlighting(relatedChart)
      }
      else {
        invalidateHighlighting(chartManager.findChartByNonSpecialSubDir(parent))
      }
    }

    return DelayedWriteActionInfo.DEFAULT
  }

  /**
   * oldParent is non-null only for moves and renames, and oldName only for renames, so a renamed
   * folder is judged by both its old and new name.
   */
  private fun created(oldParent: VirtualFile?, oldName: String?, file: VirtualFile): DelayedWriteActionInfo {
    val chartManager = project.service<ChartManager>()
    val parent = file.parent

    if (file.isDirectory) {
      // Cases where the directory is named /charts,
      // i.e. a multi-chart is going to be created after subcharts creation
      if (file.nameSequence == "charts" || oldName == "charts") {
        return if (parent != null) invalidateHighlighting(chartManager.findChartByBaseDir(parent)) else DelayedWriteActionInfo.DEFAULT
      }
      // Cases where the directory is named /templates,
      // i.e. the chart has been restored since deleted / moved already exists
      if (file.nameSequence != "templates" && oldName != "templates") {
        // Any other directory is treated as a possible chart base dir, such as a whole chart moved
        // in.
        return invalidateHighlighting(chartManager.findChartByBaseDir(file))
      }
      else if ((oldParent != null && chartManager.findChartByBaseDir(oldParent) != null) ||
               (parent != null && chartManager.findChartByBaseDir(parent) != null)) {
        // A templates folder is reparsed only if the folder it left or the folder it is now in is
        // a chart base dir.
        return reparseFilesInDir(file)
      }

      return DelayedWriteActionInfo.DEFAULT
    }

    if (parent == null) {
      return DelayedWriteActionInfo.DEFAULT
    }

    // A file moved or renamed inside a templates folder is only reparsed; a plain creation has no
    // oldParent and goes on to the chart lookup.
    if (parent.nameSequence == "templates" && oldParent != null) {
      // Ignore event about new file in oldParent and schedule reparse of the new file
      return DelayedWriteActionInfo(reparseFiles = listOf(file))
    }

    val chart = chartManager.findChartByBaseDir(parent) ?: return DelayedWriteActionInfo.DEFAULT

    // A newly appearing chart file changes how the whole chart is read, so highlighting restarts
    // and all files under its templates folder are reparsed.
    if (file == chart.chartFile) {
      val rehighlightAction = invalidateHighlighting(chart)
      val file = parent.findChild("templates")
      val reparseAction = if (file != null && file.isDirectory) {
        // When a chart is created, all template files get invalid, we also need to reparse entire tree of files
        reparseFilesInDir(file)
      }
      else {
        DelayedWriteActionInfo.DEFAULT
      }

      return rehighlightAction + reparseAction
    }
    else {
      return invalidateHighlighting(chart, file)
    }
  }

  /**
   * A directory is looked up as a base dir itself, a file by its parent, and a file with no parent
   * has no chart.
   */
  private fun findRelatedChart(file: VirtualFile): Chart? {
    val chartManager = project.service<ChartManager>()
    val parent = file.parent
    return if (file.isDirectory) {
      chartManager.findChartByBaseDir(file)
    }
    else if (parent != null) {
      chartManager.findChartByBaseDir(parent)
    }
    else {
      null
    }
  }

  /**
   * A null chart yields DEFAULT. With no file, or a file that is one of the chart's values files
   * or its requirements file, both rehighlighting and the modification count are requested; any
   * other file yields DEFAULT.
   */
  private fun invalidateHighlighting(relatedChart: Chart?, file: VirtualFile? = null): DelayedWriteActionInfo {
    if (relatedChart == null) {
      return DelayedWriteActionInfo.DEFAULT
    }

    return if (file == null || relatedChart.availableValuesFiles.contains(file) || (file == relatedChart.requirementsFile)) {
      DelayedWriteActionInfo(rehighlight = true, triggerModification = true)
    }
    else if (file == relatedChart.requirementsFile) {
      DelayedWriteActionInfo(triggerModification = true)
    }
    else {
      DelayedWriteActionInfo.DEFAULT
    }
  }

  private fun reparseFilesInDir(dir: VirtualFile): DelayedWriteActionInfo {
    // Every file in the whole tree under the directory is listed; subdirectories themselves are
    // not scheduled.
    val files = VfsUtil.collectChildrenRecursively(dir).filter { !it.isDirectory }
    // Reparsing changes chart content as seen by consumers, so the modification count is bumped
    // too, but highlighting is not restarted.
    return DelayedWriteActionInfo(triggerModification = true, reparseFiles = files)
  }

  /**
   * What one event asks the write action to do; instances are only built and merged, never
   * changed.
   */
  private data class DelayedWriteActionInfo(val rehighlight: Boolean = false,
                                            val triggerModification: Boolean = false,
                                            val reparseFiles: List<VirtualFile> = emptyList()) {

    /**
     * Flags are ORed and lists concatenated, so duplicate files stay; DEFAULT is neutral for this
     * operation.
     */
    operator fun plus(other: DelayedWriteActionInfo): DelayedWriteActionInfo {
      return DelayedWriteActionInfo(rehighlight || other.rehighlight,
                                    triggerModification || other.triggerModification,
                                    reparseFiles + other.reparseFiles)
    }

    companion object {
      val DEFAULT = DelayedWriteActionInfo()
    }
  }
}
