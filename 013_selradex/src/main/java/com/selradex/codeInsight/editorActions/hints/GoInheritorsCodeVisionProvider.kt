/*
 * Shows a code vision hint with an implementation count above top-level Go interface types and
 * above method specs, and opens a navigation popup when the hint is clicked. `acceptsElement`
 * picks which elements get a hint. `getVisionInfo` maps the element to its named element, picks
 * the type or method inheritors search and counts every result. The count is cached on the
 * element, and both the resolve state and the SDK and library dependencies invalidate that cache.
 * A click runs the same search with the same parameters inside a popup, so the popup lists what
 * the hint counted, and the click is also logged to usage statistics.
 */
package com.selradex.codeInsight.editorActions.hints

import com.selradex.GoLanguage
import com.selradex.go.GoDefaultRenderer
import com.selradex.go.GoGotoPopup
import com.selradex.go.GoGotoUtil
import com.selradex.go.GoInheritorsSearch
import com.selradex.go.GoMethodRenderer
import com.selradex.i18n.GoBundle
import com.selradex.psi.GoMethodSpec
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoTypeDeclaration
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.impl.GoTypeUtil
import com.selradex.psi.impl.isGoTopLevelDeclaration
import com.selradex.sdk.GoSdkUtil
import com.selradex.statistics.GoCodeVisionUsageCollector
import com.selradex.util.GoUtil
import com.selradex.util.createResolveDependentResult
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.codeInsight.hints.codeVision.InheritorsCodeVisionProvider
import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.parentOfType
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.annotations.NonNls
import java.awt.event.MouseEvent
import java.util.concurrent.atomic.AtomicInteger

class GoInheritorsCodeVisionProvider : InheritorsCodeVisionProvider() {
  companion object {
    const val ID: @NonNls String = "go.inheritors"
  }

  override fun acceptsFile(file: PsiFile): Boolean = file.language == GoLanguage.INSTANCE

  /**
   * A type declaration qualifies only if it is top-level and holds exactly one spec that is an
   * interface. In a grouped declaration with several specs, each interface spec is accepted on its
   * own through the GoTypeSpec branch.
   */
  override fun acceptsElement(element: PsiElement): Boolean = when {
    element is GoTypeDeclaration -> when {
      !element.isGoTopLevelDeclaration() -> false
      else -> element.typeSpecList.singleOrNull()?.let { GoTypeUtil.isInterface(it) } ?: false
    }
    element is GoTypeSpec -> element.parentOfType<GoTypeDeclaration>().isGoTopLevelDeclaration() && GoTypeUtil.isInterface(element)
    // Every method spec is accepted here. A method spec with zero implementations still gets no
    // hint, because `getVisionInfo` returns null for a count of 0.
    element is GoMethodSpec -> true
    else -> false
  }

  override fun getVisionInfo(element: PsiElement, file: PsiFile): CodeVisionProviderBase.CodeVisionInfo? {
    val namedElement = element.toNamedElement() ?: return null
    // Other named elements produced by `toNamedElement` get no hint.
    val inheritorsSearch: QueryExecutorBase<out GoNamedElement, DefinitionsScopedSearch.SearchParameters> = when (namedElement) {
      is GoTypeSpec -> GoInheritorsSearch.INHERITORS_SEARCH
      is GoMethodSpec -> GoInheritorsSearch.METHOD_INHERITORS_SEARCH
      else -> return null
    }
    // The count is computed once per element until one of the dependencies below changes.
    val count: Int = CachedValuesManager.getCachedValue(namedElement) {
      val counter = AtomicInteger()
      // The processor returns true so that enumeration continues through every result, giving the
      // full count rather than stopping at the first hit.
      inheritorsSearch.processQuery(GoGotoUtil.param(namedElement)) {
        counter.incrementAndGet()
        true
      }
      val dependencies: Collection<Any> = GoSdkUtil.getSdkAndLibrariesCacheDependencies(namedElement.project, GoUtil.module(namedElement))
      createResolveDependentResult(namedElement.project, counter.get(), *dependencies.toTypedArray())
    }
    // With a count of 0 the method returns null, so no hint is shown.
    return if (count > 0) CodeVisionProviderBase.CodeVisionInfo(GoBundle.message("go.code.vision.implementations", count), count) else null
  }

  override fun getHint(element: PsiElement, file: PsiFile): String? = getVisionInfo(element, file)?.text

  override fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?) {
    // `toNamedElement` needs a read lock, so the lookup is wrapped in a write-intent read action
    // on the click path.
    val namedElement = WriteIntentReadAction.compute<GoNamedElement?, Throwable> { element.toNamedElement() } ?: return
    val name = namedElement.name

    when (namedElement) {
      is GoTypeSpec -> {
        GoGotoPopup.showGotoPopup(
          element.project,
          event,
          null,
          { GoBundle.message("go.navigation.go.to.type.implementation.popup.title", name, it) },
          GoBundle.message("go.navigation.go.to.implementation.find.usages.title", name),
          GoDefaultRenderer.fromContext(namedElement),
          GoInheritorsSearch.INHERITORS_SEARCH,
          GoGotoUtil.param(namedElement),
          { true }
        )
      }
      is GoMethodSpec -> {
        GoGotoPopup.showGotoPopup(
          element.project,
          event,
          null,
          { GoBundle.message("go.navigation.go.to.method.implementation.popup.title", name, it) },
          GoBundle.message("go.navigation.go.to.implementation.find.usages.title", name),
          GoMethodRenderer.fromContext(namedElement),
          GoInheritorsSearch.METHOD_INHERITORS_SEARCH,
          GoGotoUtil.param(namedElement),
          { true }
        )
      }
    }
  }

  /**
   * A type declaration with zero specs or more than one spec maps to null, so it gets no hint and
   * no popup.
   */
  @RequiresReadLock
  private fun PsiElement.toNamedElement(): GoNamedElement? = when (this) {
    is GoTypeDeclaration -> typeSpecList.singleOrNull()
    is GoNamedElement -> this
    else -> null
  }

  /**
   * The click is recorded with the location that the usage collector derives from the element.
   */
  override fun logClickToFUS(element: PsiElement, hint: String) {
    val location = GoCodeVisionUsageCollector.getLocation(element)
    GoCodeVisionUsageCollector.IMPLEMENTATION_CLICKED_EVENT_ID.log(element.project, location)
  }

  override val relativeOrderings: List<CodeVisionRelativeOrdering> = emptyList()
  override val id: String = ID
}
