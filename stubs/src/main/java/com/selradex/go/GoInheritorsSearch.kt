// Stand-in for the Go plug-in's navigation and search framework: only the members this project calls.
package com.selradex.go

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Processor
import com.selradex.psi.GoMethodDeclaration
import com.selradex.psi.GoMethodSpec
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoNamedSignatureOwner
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.impl.GoPackage
import com.selradex.psi.impl.GoTypeUtil

/** Finds the types of an interface's package that implement it (by method names), and their methods. */
object GoInheritorsSearch {
  @JvmField
  val INHERITORS_SEARCH: QueryExecutorBase<GoTypeSpec, DefinitionsScopedSearch.SearchParameters> =
    object : QueryExecutorBase<GoTypeSpec, DefinitionsScopedSearch.SearchParameters>() {
      override fun processQuery(queryParameters: DefinitionsScopedSearch.SearchParameters, consumer: Processor<in GoTypeSpec>) {
        val spec = queryParameters.element as? GoTypeSpec ?: return
        implementations(spec).all { consumer.process(it) }
      }
    }

  @JvmField
  val METHOD_INHERITORS_SEARCH: QueryExecutorBase<GoNamedElement, DefinitionsScopedSearch.SearchParameters> =
    object : QueryExecutorBase<GoNamedElement, DefinitionsScopedSearch.SearchParameters>() {
      override fun processQuery(queryParameters: DefinitionsScopedSearch.SearchParameters, consumer: Processor<in GoNamedElement>) {
        val method = queryParameters.element as? GoMethodSpec ?: return
        val spec = PsiTreeUtil.getParentOfType(method, GoTypeSpec::class.java) ?: return
        implementations(spec).flatMap { methodsOf(it) }.filter { it.name == method.name }.all { consumer.process(it) }
      }
    }

  /** The methods declared with [spec] as receiver type in its package. */
  fun methodsOf(spec: GoTypeSpec): List<GoMethodDeclaration> =
    packageFiles(spec).flatMap { PsiTreeUtil.findChildrenOfType(it, GoMethodDeclaration::class.java) }.filter { it.resolveTypeSpec() == spec }

  /** The non-interface types of the package whose methods hold every method name of [iface]. */
  fun implementations(iface: GoTypeSpec): List<GoTypeSpec> {
    val names = PsiTreeUtil.findChildrenOfType(iface, GoMethodSpec::class.java).mapNotNull { it.name }
    return packageFiles(iface).flatMap { PsiTreeUtil.findChildrenOfType(it, GoTypeSpec::class.java) }
      .filter { it != iface && !GoTypeUtil.isInterface(it) && methodsOf(it).mapNotNull { m -> m.name }.containsAll(names) }
  }

  /** The files of the element's package (its own file when it has no package). */
  fun packageFiles(element: PsiElement): List<PsiFile> {
    val file = element.containingFile ?: return emptyList()
    val pkg = GoPackage.of(file) ?: return listOf(file)
    val files = mutableListOf<PsiFile>()
    pkg.processFiles { files += it; true }
    return files
  }
}

/** Finds the interface methods a method implements. */
object GoSuperMethodSearch {
  @JvmField
  val GO_SUPER_METHOD_SEARCH: QueryExecutorBase<GoNamedSignatureOwner, DefinitionsScopedSearch.SearchParameters> =
    object : QueryExecutorBase<GoNamedSignatureOwner, DefinitionsScopedSearch.SearchParameters>() {
      override fun processQuery(queryParameters: DefinitionsScopedSearch.SearchParameters, consumer: Processor<in GoNamedSignatureOwner>) {
        val method = queryParameters.element as? GoMethodDeclaration ?: return
        val type = method.resolveTypeSpec() ?: return
        GoInheritorsSearch.packageFiles(method).flatMap { PsiTreeUtil.findChildrenOfType(it, GoTypeSpec::class.java) }
          .filter { GoTypeUtil.isInterface(it) && type in GoInheritorsSearch.implementations(it) }
          .flatMap { PsiTreeUtil.findChildrenOfType(it, GoMethodSpec::class.java) }
          .filter { it.name == method.name }
          .all { consumer.process(it) }
      }
    }
}

/** Helpers of the Go "go to" navigation. */
object GoGotoUtil {
  @JvmStatic
  fun param(element: PsiElement): DefinitionsScopedSearch.SearchParameters = DefinitionsScopedSearch.SearchParameters(element)
}
