/*
 * Caches one asynchronous analysis per absolute package path, which runs the runner once for the
 * whole reloadTogetherPasses set inside a GoOverlay that is closed when the runner finishes.
 * getResult takes one pass out of that shared map and falls back to emptyResult when the pass is
 * absent. Each access first checks the project's PSI modification count and, if it has grown,
 * cancels and drops every cached job. All map access happens under one lock.
 */
package com.selradex.analysis.cache

import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiModificationTracker
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.nio.file.Path

class GoPackageAnalysisCache<Pass, Result>(
    private val project: Project,
    private val cs: CoroutineScope,
    private val reloadTogetherPasses: Set<Pass>,
    private val emptyResult: Result,
    private val runner: suspend (
        packagePath: Path,
        passes: Set<Pass>,
        overlay: GoOverlay,
    ) -> Map<Pass, Result>,
) {
    private val lock = Object()
    private val results = hashMapOf<Path, Deferred<Map<Pass, Result>>>()
    /**
     * Last modification count acted on; a tracker value above it clears the cache.
     */
    private var cachedModificationCount: Long = -1

    fun getResult(packagePath: Path, pass: Pass): Deferred<Result> {
        require(packagePath.isAbsolute) { "Go package path must be absolute: $packagePath" }
        val packageResults = synchronized(lock) {
            clearIfOutdated()
            computeOrGetResult(packagePath)
        }

        // A wrapper job per call. If the shared job fails or is cancelled, await rethrows here.
        return cs.async(CoroutineName("go package analysis ${packagePath.fileName} $pass")) {
            packageResults.await()[pass] ?: emptyResult
        }
    }

    fun forEachComputedResult(action: (Map<Pass, Result>) -> Unit) {
        synchronized(lock) {
            clearIfOutdated()
            results.values.forEach { result ->
                if (result.isCompleted && !result.isCancelled) {
                    // Entries that completed with an exception are skipped, since getCompleted
                    // throws for them.
                    runCatching { result.getCompleted() }.getOrNull()?.let(action)
                }
            }
        }
    }

    /**
     * getOrPut makes callers for the same path share one job; this must run under lock because the
     * map is a plain HashMap.
     */
    private fun computeOrGetResult(packagePath: Path): Deferred<Map<Pass, Result>> = results.getOrPut(packagePath) {
        cs.async(CoroutineName("go package analysis ${packagePath.fileName} ${reloadTogetherPasses.joinToString()}")) {
            GoOverlay.create(project, packagePath).use { overlay ->
                runner(packagePath, reloadTogetherPasses, overlay)
            }
        }
    }

    private fun clearIfOutdated() {
        val current = PsiModificationTracker.getInstance(project).modificationCount
        if (current <= cachedModificationCount) {
            return
        }
        cachedModificationCount = current
        results.values.forEach { it.cancel() }
        results.clear()
    }
}
