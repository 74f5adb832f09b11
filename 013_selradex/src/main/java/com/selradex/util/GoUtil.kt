package com.selradex.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.selradex.sdk.GoSdkService

/**
 * Module, scope and build-target helpers of Go files.
 */
object GoUtil {
  /** The import path of [element]'s package as seen from [context], through vendor directories where they count. */
  @JvmStatic
  fun getImportPath(element: PsiElement, context: PsiFile?): String? =
    (element.containingFile as? com.selradex.psi.GoFile)?.getImportPath(com.selradex.vendor.GoVendoringUtil.isVendoringEnabled(context))

  /** The module [element] belongs to; null outside any module. */
  @JvmStatic
  fun module(element: PsiElement?): Module? = element?.let { ModuleUtilCore.findModuleForPsiElement(it) }

  /** The module [file] belongs to; null outside any module. */
  @JvmStatic
  fun module(project: Project, file: VirtualFile): Module? = ModuleUtilCore.findModuleForFile(file, project)

  /**
   * Whether code in [from] sees the unexported declarations of [file]: both belong to one package, i.e. lie in
   * the same directory (or are the same file).
   */
  @JvmStatic
  fun isDirectlyAccessible(file: PsiFile?, from: PsiFile?): Boolean {
    if (file == null || from == null) return false
    if (file == from) return true
    val dir = file.virtualFile?.parent ?: return false
    return dir == from.virtualFile?.parent
  }

  /** Whether [file] takes part in the build for the target system of [module]. */
  @JvmStatic
  fun matchedForModuleBuildTarget(file: PsiFile, module: Module?): Boolean =
    GoBuildMatcher(file.project, GoTargetSystem.forModule(module)).matchFile(file)

  /** The files under the content roots of [module], without the Go SDK and libraries. */
  @JvmStatic
  fun moduleScopeWithoutLibraries(project: Project, module: Module): GlobalSearchScope {
    val roots = ModuleRootManager.getInstance(module).contentRoots.toList()
    val sdkHome = GoSdkService.getInstance(project).getSdk(module).homePath
    return object : GlobalSearchScope() {
      override fun contains(file: VirtualFile): Boolean {
        if (sdkHome != null && VfsUtilCore.isAncestorPath(sdkHome, file.path)) return false
        return roots.any { VfsUtilCore.isAncestor(it, file, false) }
      }

      override fun isSearchInModuleContent(aModule: Module): Boolean = aModule == module

      override fun isSearchInLibraries(): Boolean = false
    }
  }

  /** Whether [file] lies in the content of one of the project's modules. */
  /** A file the go tool ignores: its name begins with `_` or `.`. */
  @JvmStatic
  fun fileToIgnore(fileName: String): Boolean = fileName.startsWith("_") || fileName.startsWith(".")

  @JvmStatic
  fun isInProject(file: PsiFile): Boolean = ModuleUtilCore.findModuleForPsiElement(file) != null

  /** The module path named by the `module` directive of the go.mod [file]; null when it names none. */
  @JvmStatic
  fun getModuleName(file: VirtualFile): String? {
    val text = try { String(file.contentsToByteArray(), Charsets.UTF_8) } catch (e: java.io.IOException) { return null }
    return text.lineSequence()
      .map { it.substringBefore("//").trim() }
      .firstOrNull { it.startsWith("module ") || it.startsWith("module\t") }
      ?.substring("module".length)?.trim()?.removeSurrounding("\"")
      ?.takeIf { it.isNotEmpty() }
  }
}
