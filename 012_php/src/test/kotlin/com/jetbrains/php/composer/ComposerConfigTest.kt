/*
 * Runs the Composer config classes against real files in a temporary directory opened as a
 * HostProject. The first two tests write PSR-4 configs, start the config service, and check both
 * the JSON the clients received and the module's source folders; they poll because a file edit is
 * applied asynchronously. The install-notifier tests swap in a recording notifier and check the
 * order of json and lock reports. The last test starts and stops a file listener registration
 * twice.
 */
package com.jetbrains.php.composer

import com.google.gson.JsonParser
import com.intellij.ide.host.HostProject
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.php.composer.actions.update.ComposerConfigFileChangesTracker
import com.jetbrains.php.composer.configData.ComposerConfigClient
import com.jetbrains.php.composer.configData.ComposerJsonConfigService
import com.jetbrains.php.composer.json.ComposerInstallNotifier
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

class ComposerConfigTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Goes through the local file system, so the tests act on VirtualFiles for the temporary paths;
   * the call fails when the file does not exist.
   */
  private fun file(relative: String) = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(relative))!!

  /**
   * Maps namespace\ to folder/ under psr-4; an empty folder gives "/", which the PSR client reads
   * as the config's own directory.
   */
  private fun psr(namespace: String, folder: String) = """{"autoload": {"psr-4": {"$namespace\\": "$folder/"}}}"""

  /**
   * Source folder paths relative to the project base path, taken from the project's only module;
   * single fails unless there is exactly one module.
   */
  private fun HostProject.sourceFolders(): Set<String> =
    ModuleRootManager.getInstance(ModuleManager.getInstance(this).modules.single()).contentEntries
      .flatMap { it.sourceFolders.toList() }.map { VirtualFileManager.extractPath(it.url).removePrefix(basePath + "/") }.toSet()

  @Test
  fun `each client gets its config's JSON, and a PSR change clears only that config's source folders`() {
    // Config a has both src and lib on disk but names only src, so lib becomes a source folder
    // only after the edit.
    for ((name, folders) in listOf("a" to listOf("src", "lib"), "b" to listOf("src"))) {
      folders.forEach { dir.resolve("$name/$it").createDirectories() }
      dir.resolve("$name/composer.json").writeText(psr(name.uppercase(), "src"))
    }
    val project = HostProject(dir)
    try {
      // The assertions below rely on this request to make the service read the configs and inform
      // the clients.
      ComposerJsonConfigService.getInstance(project)
      // findExtensionOrFail fails the test unless a RecordingConfigClient is registered; its
      // informed map is read by config path.
      val recording = ComposerConfigClient.EP_NAME.findExtensionOrFail(RecordingConfigClient::class.java)
      for (name in listOf("a", "b")) {
        assertEquals(JsonParser.parseString(psr(name.uppercase(), "src")), recording.informed[file("$name/composer.json").path])
      }
      assertEquals(setOf("a/src", "b/src"), project.sourceFolders())

      file("a/composer.json").setBinaryContent(psr("A", "lib").toByteArray())
      // Polls every 20 ms for up to ten seconds, then asserts, so a timeout reports the last
      // folders seen.
      val deadline = System.currentTimeMillis() + 10_000
      while (project.sourceFolders() != setOf("a/lib", "b/src") && System.currentTimeMillis() < deadline) Thread.sleep(20)
      // b/src must survive, because the clearing is limited to the edited config.
      assertEquals(setOf("a/lib", "b/src"), project.sourceFolders())
    }
    finally {
      project.dispose()
    }
  }

  @Test
  fun `a PSR change clears the source folder that is the config's own directory`() {
    dir.resolve("a/lib").createDirectories()
    dir.resolve("a/composer.json").writeText(psr("A", ""))
    val project = HostProject(dir)
    try {
      ComposerJsonConfigService.getInstance(project)
      // An empty folder makes the config's own directory, a, the source folder.
      assertEquals(setOf("a"), project.sourceFolders())
      file("a/composer.json").setBinaryContent(psr("A", "lib").toByteArray())
      val deadline = System.currentTimeMillis() + 10_000
      while (project.sourceFolders() != setOf("a/lib") && System.currentTimeMillis() < deadline) Thread.sleep(20)
      // Only a/lib remains, so the folder that was the config's directory has been removed too.
      assertEquals(setOf("a/lib"), project.sourceFolders())
    }
    finally {
      project.dispose()
    }
  }

  /** What the project's install notifier is told, in order. */
  private fun recordInstallNotifications(project: HostProject): List<String> {
    val calls = mutableListOf<String>()
    // replaceService puts the recording subclass in place of the project's notifier, so
    // getInstance returns it and every report is appended to calls.
    project.replaceService(ComposerInstallNotifier::class.java, object : ComposerInstallNotifier() {
      override fun composerJsonChanged() {
        calls += "json changed"
      }

      override fun composerLockChanged(initial: Boolean) {
        calls += if (initial) "lock initial" else "lock changed"
      }
    })
    // The returned list is live, so reports that arrive later still land in it.
    return calls
  }

  @Test
  fun `editing composer json and then creating composer lock tell the listeners in order`() {
    dir.resolve("composer.json").writeText("{}")
    val project = HostProject(dir)
    val calls = recordInstallNotifications(project)
    try {
      ComposerConfigFileChangesTracker.getInstance(project)
      file("composer.json").setBinaryContent("""{"require": {"a/b": "^1.0"}}""".toByteArray())
      file(".").createChildData(this, "composer.lock")
      // The lock report made at start comes before the json edit, and creating the lock then gives
      // a non-initial report.
      assertEquals(listOf("lock initial", "json changed", "lock changed"), calls)
    }
    finally {
      project.dispose()
    }
  }

  @Test
  fun `with the sync listener, deleting composer json stops following its lock`() {
    dir.resolve("composer.json").writeText("{}")
    dir.resolve("composer.lock").writeText("{}")
    val async = Registry.get("php.composer.async.file.listener")
    val asyncBefore = async.asString()
    // Switches to the sync listener for this project; the previous value is restored in finally.
    async.setValue(false)
    val project = HostProject(dir)
    val calls = recordInstallNotifications(project)
    try {
      ComposerConfigFileChangesTracker.getInstance(project)
      file("composer.json").delete(this)
      file("composer.lock").setBinaryContent("""{"packages": []}""".toByteArray())
      // Deleting composer.json counts as a json change, and the later lock edit brings no lock
      // report at all.
      assertEquals(listOf("lock initial", "json changed"), calls)
    }
    finally {
      project.dispose()
      async.setValue(asyncBefore)
    }
  }

  @Test
  fun `starting and stopping the file listener twice changes nothing the second time`() {
    val parent = Disposer.newDisposable("test")
    val seen = mutableListOf<String>()
    // The listener records only file names and returns null, so it asks for no work after the
    // change.
    val registration = ComposerFileListenerRegistration(parent, "test", AsyncFileListener { events ->
      events.forEach { seen += it.path.substringAfterLast('/') }
      null
    })
    val watched = Files.createFile(dir.resolve("watched.txt"))
    try {
      assertTrue(registration.start())
      // A second start returns false and leaves the registration started.
      assertFalse(registration.start())
      assertTrue(registration.isStarted)
      file("watched.txt").setBinaryContent("1".toByteArray())
      assertTrue(registration.stop())
      assertFalse(registration.stop())
      assertFalse(registration.isStarted)
      file("watched.txt").setBinaryContent("2".toByteArray())
      // Only the write made while the listener was started is seen; the write after stop is not.
      assertEquals(listOf(watched.fileName.toString()), seen)
    }
    finally {
      Disposer.dispose(parent)
    }
    // Once the parent disposable is disposed, start refuses.
    assertFalse(registration.start())
  }
}
