/*
 * Shows a usage-count hint above top-level Go declarations in the editor. acceptsElement decides
 * which declarations get a hint, and toNamedElement reduces a declaration to its single named
 * element. getVisionInfo counts references to that element in parallel, and under a registry flag
 * also counts references to the methods it overrides higher in the hierarchy. getHint reuses that
 * result's text, handleClick resolves the same named element before handing off to the base
 * provider, and clicks are logged to usage statistics with the element's location.
 */
package com.selradex.codeInsight.editorActions.hints

import com.selradex.GoLanguage
import com.selradex.execution.testing.GoTestFinder
import com.selradex.go.GoGotoUtil
import com.selradex.go.GoSuperMethodSearch
import com.selradex.i18n.GoBundle
import com.selradex.inspections.GoInspectionUtil
import com.selradex.psi.GoFunctionOrMethodDeclaration
import com.selradex.psi.GoMethodDeclaration
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoTypeDeclaration
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.GoVarOrConstDeclaration
import com.selradex.psi.GoVarOrConstSpec
import com.selradex.psi.impl.GoPsiUtil
import com.selradex.psi.impl.isGoTopLevelDeclaration
import com.selradex.statistics.GoCodeVisionUsageCollector
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.codeInsight.hints.codeVision.ReferencesCodeVisionProvider
import com.intellij.concurrency.JobLauncher
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.CommonProcessors
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.awt.event.MouseEvent
import java.util.concurrent.atomic.AtomicInteger

internal class GoReferencesCodeVisionProvider : ReferencesCodeVisionProvider() {
  override fun acceptsFile(file: PsiFile): Boolean = file.language == GoLanguage.INSTANCE

  /**
   * A declaration qualifies only at top level and only when it names exactly one thing. For
   * example, `var a, b = 1, 2` is rejected because its single spec has two definitions. A grouped
   * type declaration with two specs is rejected as a whole, but each GoTypeSpec inside it can
   * still qualify on its own. The main and init functions are excluded, and so are test functions
   * inside test files.
   */
  override fun acceptsElement(element: PsiElement): Boolean {
    return when (element) {
      is GoVarOrConstDeclaration -> element.isGoTopLevelDeclaration() && element.specList.singleOrNull()?.definitionList?.size == 1
      is GoVarOrConstSpec -> PsiTreeUtil.getParentOfType(element, GoVarOrConstDeclaration::class.java, true).isGoTopLevelDeclaration() &&
                             element.definitionList.size == 1
      is GoTypeDeclaration -> element.isGoTopLevelDeclaration() && element.typeSpecList.size == 1
      is GoTypeSpec -> PsiTreeUtil.getParentOfType(element, GoTypeDeclaration::class.java, true).isGoTopLevelDeclaration()
      is GoFunctionOrMethodDeclaration -> element.isGoTopLevelDeclaration() &&
                                          !GoPsiUtil.isMainOrInitFunction(element) &&
                                          (!GoTestFinder.isTestFile(element.containingFile) || !GoTestFinder.isTestFunction(element))
      else -> false
    }
  }

  /**
   * Returns null when the element has no single named target, or when the target is public and any
   * element to be searched is too costly to search.
   */
  override fun getVisionInfo(element: PsiElement, file: PsiFile): CodeVisionProviderBase.CodeVisionInfo? {
    val target = element.toNamedElement() ?: return null
    val targetsToCheck = mutableListOf<GoNamedElement>()
    targetsToCheck.add(target)
    // With the flag on, the hint sums usages across the hierarchy: 3 references to the method plus
    // 2 to the interface method it implements shows 5.
    if (target is GoMethodDeclaration && Registry.`is`("go.find.usages.always.use.top.hierarchy.methods")) {
      val superMethodProcessor = CommonProcessors.CollectProcessor<GoNamedElement>()
      GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH.processQuery(GoGotoUtil.param(target), superMethodProcessor)
      targetsToCheck.addAll(superMethodProcessor.results)
    }

    // The cheapness check applies only to public targets, so non-public targets are always
    // searched.
    if (target.isPublic && targetsToCheck.any { !GoInspectionUtil.isCheapEnoughToSearch(it) }) return null

    val usageCount = AtomicInteger()
    // Each target is searched in its own use scope as a separate concurrent job, and the atomic
    // counter lets the jobs add their totals without losing updates.
    JobLauncher.getInstance().invokeConcurrentlyUnderContextProgress(targetsToCheck) { e: GoNamedElement ->
      val usages = ReferencesSearch.search(e, e.useScope).findAll().size
      usageCount.updateAndGet { it + usages }
      // Returning true lets processing continue with the remaining targets.
      return@invokeConcurrentlyUnderContextProgress true
    }

    val count = usageCount.get()
    // The count supplies both the formatted hint text and the numeric value.
    return CodeVisionProviderBase.CodeVisionInfo(GoBundle.message("go.code.vision.usages", count), count)
  }

  override fun getHint(element: PsiElement, file: PsiFile): String? {
    return getVisionInfo(element, file)?.text
  }

  override fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?) {
    // The conversion reads PSI, so it runs inside a write-intent read action. If there is no
    // single named element, the click is ignored.
    val namedElement = WriteIntentReadAction.compute<GoNamedElement?, Throwable> { element.toNamedElement() } ?: return
    super.handleClick(editor, namedElement, event)
  }

  /**
   * Follows the same shapes that acceptsElement accepts: a declaration or spec with exactly one
   * definition yields that definition, a type declaration with exactly one spec yields that spec,
   * and any other element is returned only if it is already named.
   */
  @RequiresReadLock
  private fun PsiElement.toNamedElement(): GoNamedElement? = when(this) {
    is GoVarOrConstDeclaration -> this.specList.singleOrNull()?.definitionList?.singleOrNull()
    is GoVarOrConstSpec -> this.definitionList.singleOrNull()
    is GoTypeDeclaration -> this.typeSpecList.singleOrNull()
    else -> this as? GoNamedElement
  }

  override fun logClickToFUS(element: PsiElement, hint: String) {
    val location = GoCodeVisionUsageCollector.getLocation(element)
    GoCodeVisionUsageCollector.USAGES_CLICKED_EVENT_ID.log(element.project, location)
  }

  companion object {
    const val ID = "go.references"
  }

  /**
   * Places this hint before the hint whose id is "go.inheritors".
   */
  override val relativeOrderings: List<CodeVisionRelativeOrdering> =
    listOf(CodeVisionRelativeOrdering.CodeVisionRelativeOrderingBefore("go.inheritors"))

  override val id: String = ID
}
