/*
 * Builds CachedValueProvider results that go stale when the Go stub index or any caller dependency
 * changes. createResolveDependentResult adds the PSI modification count and delegates to
 * createStubIndexDependentResult. That function appends the Go per-file stub tracker, and also the
 * DumbService, but only when that service is itself a ModificationTracker.
 */
package com.selradex.util

import com.selradex.GoFileElementType
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiModificationTracker

fun <T> createResolveDependentResult(project: Project, value: T, vararg dependencies: Any): CachedValueProvider.Result<T> {
    // The PSI counter makes any PSI change drop the cached value.
    val allDependencies = arrayOf(*dependencies, PsiModificationTracker.MODIFICATION_COUNT)
    return createStubIndexDependentResult(project, value, *allDependencies)
}

fun <T> createStubIndexDependentResult(project: Project, value: T, vararg dependencies: Any): CachedValueProvider.Result<T> {
    val allDependencies = arrayOf(*dependencies, getStubIndexModificationTracker())
    val dumbService = DumbService.getInstance(project)

    return if (dumbService is ModificationTracker) {
        CachedValueProvider.Result.create(value, *allDependencies, dumbService)
    } else {
        CachedValueProvider.Result.create(value, *allDependencies)
    }
}

/**
 * Counts stub changes for the Go file element type only.
 */
fun getStubIndexModificationTracker(): ModificationTracker =
    StubIndex.getInstance().getPerFileElementTypeModificationTracker(GoFileElementType)
