/*
 * Top-level helpers that decide whether the Go type evaluation service may be used and, if so,
 * return it. The element overload looks up the element's file and the file of the current type
 * evaluation location. When isTsGoSupports accepts the location file, it pairs the element's file
 * with the project service. Availability needs a non-empty registry path, and the package info for
 * the service directory must not be of kind NoSpte.
 */
@file:JvmName("TypeScriptGoTypeEvaluationLspServiceKt")

package com.intellij.lang.typescript.lsp

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider
import com.intellij.lang.typescript.compiler.VirtualFileAndTypeScriptService
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore

fun getTsGoTypeService(project: Project, element: PsiElement): VirtualFileAndTypeScriptService? {
  val elementFile = PsiUtilCore.getVirtualFile(element.containingFile) ?: return null
  var location = JSTypeEvaluationLocationProvider.getTypeEvaluationLocation()
  // Maps a completion copy back to its original element, so that the location's file is a real
  // file rather than the copy's.
  location = location?.let { CompletionUtil.getOriginalOrSelf(it) }
  // With no evaluation location, the element's own file is checked for support; the returned pair
  // always carries elementFile.
  val locationFile = if (location != null) PsiUtilCore.getVirtualFile(location.containingFile) else elementFile
  if (locationFile == null) {
    return null
  }
  val tsGoService = getTsGoTypeService(project)
  return if (tsGoService == null || !isTsGoSupports(locationFile)) null else VirtualFileAndTypeScriptService(elementFile, tsGoService)
}

fun getTsGoTypeService(project: Project): TypeScriptGoTypeEvaluationLspService? {
  return if (canUseTsGoTypeEvaluationService(project)) project.getService<TypeScriptGoTypeEvaluationLspService>(TypeScriptGoTypeEvaluationLspService::class.java) else null
}

internal fun canUseTsGoTypeEvaluationService(project: Project): Boolean {
  val serviceDir = TypeScriptServiceDirectoryWatcher.getService(project).calcServiceDirectory()
  // An empty registry path turns the service off without reading package info. A null package info
  // still counts as usable, because a null kind differs from NoSpte.
  if (tSGoTypeEvalExecutablePath.isNotEmpty()) {
    val info = getTypeScriptGoPackageInfo(serviceDir)
    return info?.kind != TypeScriptGoPackageKind.NoSpte
  }
  return false
}

val tSGoTypeEvalExecutablePath: String
  get() = Registry.stringValue("typescript.ts-go.type-evaluator.path")
