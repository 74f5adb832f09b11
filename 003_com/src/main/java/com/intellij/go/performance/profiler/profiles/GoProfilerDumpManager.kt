package com.intellij.go.performance.profiler.profiles

import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.profiler.GoProfilerProfileKind
import com.intellij.go.performance.profiler.GoProfilerSnapshotSource
import com.intellij.go.performance.profiler.main.GoProfilerService
import com.intellij.go.performance.profiler.parser.Profile
import com.intellij.go.performance.profiler.viewer.GoProfilerDataComponent
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Opens profile dumps in tabs of the Go Optimization tool window, records them in
 * [GoProfileHistory] and names the dump files profiling runs write.
 */
object GoProfilerDumpManager {
  private val LOG = logger<GoProfilerDumpManager>()

  /** The parsed profile of a profile tab. */
  val PROFILE_KEY: Key<Profile> = Key.create("GO_PROFILER_PROFILE")

  val PROFILE_KIND_KEY: Key<GoProfilerProfileKind> = Key.create("GO_PROFILER_PROFILE_KIND")

  val SNAPSHOT_SOURCE_KEY: Key<GoProfilerSnapshotSource> = Key.create("GO_PROFILER_SNAPSHOT_SOURCE")

  /** Asks for a profile file; null when the chooser is cancelled. */
  fun chooseProfilerSnapshot(project: Project): VirtualFile? {
    var chosen: VirtualFile? = null
    val descriptor = FileChooserDescriptor(true, false).withTitle(GoPerformanceBundle.message("go.profiler.import.title"))
    FileChooser.chooseFiles(descriptor, project, null) { files -> chosen = files.firstOrNull() }
    return chosen
  }

  /**
   * Parses the dump at [path] and shows it in a new tab; the dump is added to the recent
   * profiles, marked as the IDE's own when [singleUseDelete] is set. A dump that cannot be read
   * is reported and opens nothing.
   */
  fun openDump(
    project: Project,
    path: Path,
    singleUseDelete: Boolean,
    buildAnchorMillis: Long? = null,
    source: GoProfilerSnapshotSource,
    kind: GoProfilerProfileKind? = null,
  ) {
    val profile = try {
      Profile.parse(Files.readAllBytes(path))
    }
    catch (e: IOException) {
      LOG.warn("Cannot read profile $path", e)
      NotificationGroupManager.getInstance()
        .getNotificationGroup("Go Optimization")
        .createNotification(GoPerformanceBundle.message("go.profiler.open.failed", path.toString()), NotificationType.ERROR)
        .notify(project)
      return
    }
    val name = path.fileName.toString()
    GoProfileHistory.getInstance(project).add(
      GoProfileHistoryEntry(name, path, System.currentTimeMillis(), singleUseDelete, buildAnchorMillis, kind?.name)
    )
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Go Optimization")
    if (toolWindow != null) {
      val content = ContentFactory.getInstance().createContent(GoProfilerDataComponent(project, profile), name, false)
      content.putUserData(PROFILE_KEY, profile)
      content.putUserData(PROFILE_KIND_KEY, kind ?: GoProfilerProfileKind.UNKNOWN)
      content.putUserData(SNAPSHOT_SOURCE_KEY, source)
      toolWindow.contentManager.addContent(content)
      toolWindow.contentManager.setSelectedContent(content)
    }
    GoProfilerService.getInstance(project).notifySnapshotImported()
  }

  /**
   * A new dump file path in the IDE's profiler folder, e.g. "server-block-20260101-120000.pprof"
   * for configuration "server" and prefix "block"; characters unsafe in file names become '_'.
   */
  fun createProfilePath(configurationName: String, profilerDumpPrefix: String): Path {
    val dir = PathManager.getSystemDir().resolve("go-profiler")
    Files.createDirectories(dir)
    val safeName = configurationName.replace(Regex("[^\\w.-]"), "_")
    val time = SimpleDateFormat("yyyyMMdd-HHmmss").format(Date())
    return dir.resolve("$safeName-$profilerDumpPrefix-$time.pprof")
  }
}
