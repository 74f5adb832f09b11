package com.intellij.go.fix.execution

import com.selradex.psi.GoFile
import com.selradex.psi.impl.GoPackage
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.psi.PsiManager
import java.nio.file.Path

/**
 * Returns the first valid directory of the file's Go package, falling back to the file's parent directory,
 * as an absolute, normalized path.
 */
internal fun goFixPackageDirectory(project: Project, file: VirtualFile): Path? {
    // Invalid files and directories have no Go package to resolve.
    if (!file.isValid || file.isDirectory) {
        return null
    }
    val psiFile = PsiManager.getInstance(project).findFile(file) as? GoFile ?: return null
    val goPackage = GoPackage.of(psiFile) ?: return null
    // The file's parent is used only when the package has no valid directory; a file without a
    // parent gives null.
    val packageDirectory = goPackage.directories.firstOrNull { it.isValid } ?: file.parent ?: return null
    return packageDirectory.toNioPathOrNull()?.toAbsolutePath()?.normalize()
}

/**
 * Groups package paths by the module [moduleResolver] returns for them, dropping paths it resolves to null.
 *
 * Exceptions thrown by [moduleResolver] propagate to the caller.
 */
internal fun <M : Any> groupPackagePathsByModule(
    packagePaths: Collection<Path>,
    moduleResolver: (Path) -> M?,
): Map<M, Set<Path>> {
    // Linked collections keep the input order for both modules and paths; a duplicate path is
    // stored once.
    val result = LinkedHashMap<M, MutableSet<Path>>()
    for (path in packagePaths) {
        val module = moduleResolver(path) ?: continue
        result.getOrPut(module) { LinkedHashSet() }.add(path)
    }
    return result
}
