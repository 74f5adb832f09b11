package com.intellij.go.performance.structOptimization.ui

import com.selradex.psi.GoStructType
import com.selradex.psi.GoTypeSpec
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.go.performance.structOptimization.model.StructAnalysisResult
import com.intellij.go.performance.structOptimization.model.StructLayoutCalculator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Cache of struct analysis results with two indexes:
 * - `byKey` maps `"structName@filePath"` → result.
 * - `byFile` maps the containing-file path → the full result list.
 *
 * Existing entries are never overwritten.
 */
internal class PresentationCache {
  private val byKey = ConcurrentHashMap<String, StructAnalysisResult>()
  private val byFile = ConcurrentHashMap<String, List<StructAnalysisResult>>()

  /**
   * Example: struct "Point" in "/src/geo.go" gives "Point@/src/geo.go".
   */
  fun keyFor(structName: String, filePath: String): String = "$structName@$filePath"

  /**
   * Returns null when [element] is null, invalid, not nested in a named type spec, or has no
   * backing file.
   */
  fun keyFor(element: PsiElement?): String? {
    // PSI is read here, so callers must hold a read action.
    ApplicationManager.getApplication().assertReadAccessAllowed()
    if (element == null || !element.isValid) return null
    // Any element inside a type spec, such as a field, maps to the key of its enclosing named
    // type.
    val typeSpec = PsiTreeUtil.getParentOfType(element, GoTypeSpec::class.java) ?: return null
    val name = typeSpec.name ?: return null
    val file = element.containingFile?.virtualFile?.path ?: return null
    return keyFor(name, file)
  }

  fun put(key: String, result: StructAnalysisResult) {
    // putIfAbsent keeps the first result; a later result for the same key is dropped, so stale
    // entries stay until a new cache is used.
    byKey.putIfAbsent(key, result)
  }

  fun get(key: String): StructAnalysisResult? = byKey[key]

  fun putByFile(filePath: String, results: List<StructAnalysisResult>) {
    // As with put, the first list stored for a file wins.
    byFile.putIfAbsent(filePath, results)
  }

  fun getByFile(filePath: String): List<StructAnalysisResult>? = byFile[filePath]

  /**
   * Pre-populates `byKey` by running the calculator against the struct enclosing each
   * descriptor's PSI element. Skips elements without a key, non-struct types, and any keys
   * already present.
   */
  fun warm(descriptors: List<ProblemDescriptor>) {
    ApplicationManager.getApplication().assertReadAccessAllowed()
    for (d in descriptors) {
      val element = d.psiElement ?: continue
      val key = keyFor(element) ?: continue
      // Checked before running the calculator so already-cached structs are not analysed again.
      if (byKey.containsKey(key)) continue
      val typeSpec = PsiTreeUtil.getParentOfType(element, GoTypeSpec::class.java) ?: continue
      // Type specs that are not structs, such as interfaces or aliases, yield no result.
      val structType = typeSpec.specType.type as? GoStructType ?: continue
      // The same struct is passed as both arguments; a null analysis result is skipped and not
      // cached.
      val result = StructLayoutCalculator.forContext(structType).analyze(structType, structType) ?: continue
      put(key, result)
    }
  }
}
