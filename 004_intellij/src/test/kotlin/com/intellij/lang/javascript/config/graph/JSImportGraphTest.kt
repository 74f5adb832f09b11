/*
 * Checks import graphs built from a config's root files, both the cached synchronous graph and the
 * asynchronous one, and how each drops files once an import is removed. A second test does the
 * same for the graph of a file outside the config, built in the config's context. A third checks
 * that the graph build executor keeps running tasks after one of them fails.
 */
package com.intellij.lang.javascript.config.graph

import com.intellij.lang.javascript.config.JSFileImportsImpl
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiManagerImpl
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class JSImportGraphTest {
  /**
   * a imports b, b imports c through "./c.js", and c re-exports a, so the three form a cycle; no
   * file imports unused.ts.
   */
  private val sources = mapOf(
    "src/a.ts" to "import { b } from './b'\nexport const a = b",
    "src/b.ts" to "import { c } from \"./c.js\"\nexport const b = c",
    "src/c.ts" to "export * from './a'\nexport const c = 1",
    "src/unused.ts" to "export const u = 1",
  )

  private fun file(dir: Path, path: String): VirtualFile = LocalFileSystem.getInstance().findFileByPath("$dir/$path")!!

  /**
   * Called again later for b.ts to give it text without its import.
   */
  private fun parse(project: Project, file: VirtualFile, text: String) =
    (PsiManager.getInstance(project) as PsiManagerImpl).registerFile(file, JSFileImpl(project, file, text))

  @Test
  fun `sync and async graphs reach the same files from the config root and drop a file no longer imported`(@TempDir dir: Path) {
    // Only a.ts is listed in files, so it is the single root, and b.ts and c.ts are reached
    // through imports alone.
    val project = projectWith(dir, sources + ("tsconfig.json" to """{ "files": ["src/a.ts"] }"""))
    for ((path, text) in sources) parse(project, file(dir, path), text)
    val config = TypeScriptConfigService.Provider.parseConfigFile(project, file(dir, "tsconfig.json"))!!
    // unused.ts is left out because nothing reachable from a.ts imports it.
    val expected = listOf("src/a.ts", "src/b.ts", "src/c.ts").map { file(dir, it) }.toSet()

    val sync = JSConfigGraphCache.getService(project).getGraph(config)
    assertEquals(expected, sync.availableFromRoots)
    assertEquals(setOf(file(dir, "src/a.ts")), sync.roots.toSet())
    // Built from the same config, so both graphs must reach the same three files.
    val async = JSImportGraphAsync(JSFileImportsImpl(project, config), config.configFile)
    assertEquals(expected, async.getNodes())

    val b = file(dir, "src/b.ts")
    // b.ts loses its import of c.ts; each graph is told of the change in its own way, the async
    // one through a suspending rebuild.
    parse(project, b, "export const b = 2")
    sync.recalculateEdges(b)
    runBlocking { async.rebuildEdges(b) }
    // c.ts is now unreachable from a.ts, while b.ts stays because a.ts still imports it.
    val remaining = setOf(file(dir, "src/a.ts"), b)
    assertEquals(remaining, sync.availableFromRoots)
    assertEquals(remaining, async.getNodes())
    assertEquals(false, async.containsFile(file(dir, "src/c.ts")))
  }

  @Test
  fun `a changed file is recalculated in the config-context graph of a detached file`(@TempDir dir: Path) {
    val project = projectWith(dir, sources + ("tsconfig.json" to """{ "files": ["src/a.ts"] }"""))
    for ((path, text) in sources) parse(project, file(dir, path), text)
    val config = TypeScriptConfigService.Provider.parseConfigFile(project, file(dir, "tsconfig.json"))!!
    val cache = JSConfigGraphCache.getService(project)
    // unused.ts imports nothing, yet its graph in the config's context contains c.ts.
    val graph = cache.getFileScopeInConfigContextGraph(file(dir, "src/unused.ts"), config)
    assertEquals(true, graph.containsFile(file(dir, "src/c.ts")))

    val b = file(dir, "src/b.ts")
    parse(project, b, "export const b = 2")
    // Queuing b.ts for rebuild is enough for the next lookup of the cached graph to drop c.ts.
    cache.addToRebuildQueue(b)
    assertEquals(false, cache.getFileScopeInConfigContextGraph(file(dir, "src/unused.ts"), config).containsFile(file(dir, "src/c.ts")))
  }

  @Test
  fun `a failing graph task does not stop the tasks queued after it`(@TempDir dir: Path) {
    val executor = JSGraphBuildExecutor.getService(projectWith(dir))
    val done = CompletableDeferred<Unit>()
    // The first task throws. The second completing within ten seconds shows that the executor went
    // on to it.
    executor.taskChannel.trySend { error("graph build failed") }
    executor.taskChannel.trySend { done.complete(Unit) }
    runBlocking { withTimeout(10_000) { done.await() } }
  }
}
