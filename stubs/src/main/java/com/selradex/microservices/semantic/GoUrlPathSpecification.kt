// Stand-in for the Go plug-in's microservices framework: only the members this project calls.
package com.selradex.microservices.semantic

import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.psi.PsiElement
import com.selradex.microservices.declarations.HttpMethodResolution

/** How Go code writes URL paths: "{name}" path variables; the context starts at the server root. */
class GoUrlPathSpecification(val httpMethodResolution: HttpMethodResolution) {
  val parser: UrlPksParser = UrlPksParser(Regex("\\{[^}/]*}"))

  fun getUrlPathContext(element: PsiElement): UrlPathContext = UrlPathContext(listOf("/"))
}
