// Stand-in for the Go plug-in's navigation popups: only the members this project calls.
package com.selradex.go

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import java.awt.event.MouseEvent

/** Renders a navigation target in a popup list: its name. */
open class GoDefaultRenderer {
  open fun getElementText(element: PsiElement): String = (element as? PsiNamedElement)?.name ?: element.text

  companion object {
    @JvmStatic
    fun fromContext(context: PsiElement): GoDefaultRenderer = GoDefaultRenderer()
  }
}

/** Renders a method target: its name with the receiver's type. */
class GoMethodRenderer : GoDefaultRenderer() {
  override fun getElementText(element: PsiElement): String {
    val method = element as? com.selradex.psi.GoMethodDeclaration ?: return super.getElementText(element)
    return listOfNotNull(method.resolveTypeSpec()?.name, method.name).joinToString(".")
  }

  companion object {
    @JvmStatic
    fun fromContext(context: PsiElement): GoMethodRenderer = GoMethodRenderer()
  }
}

/** The popup listing the targets a search finds. The stand-in host shows no popups: it only runs the search. */
object GoGotoPopup {
  @JvmStatic
  fun <T : PsiElement> showGotoPopup(project: Project, event: MouseEvent?, editor: Editor?, title: (Int) -> String, findUsagesTitle: String,
                                     renderer: GoDefaultRenderer, search: QueryExecutorBase<out T, DefinitionsScopedSearch.SearchParameters>,
                                     parameters: DefinitionsScopedSearch.SearchParameters, filter: (T) -> Boolean) {
    val targets = mutableListOf<T>()
    @Suppress("UNCHECKED_CAST")
    (search as QueryExecutorBase<T, DefinitionsScopedSearch.SearchParameters>).processQuery(parameters) { if (filter(it)) targets += it; true }
  }
}
