// Stand-in for the Go plug-in's microservices framework: only the members this project calls.
@file:JvmName("GoAuthorityDeclarations")

package com.selradex.microservices.declarations

import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import com.selradex.psi.GoArgumentList
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoKey
import com.selradex.psi.GoStringLiteral

private val LISTEN_FUNCTIONS = setOf("ListenAndServe", "ListenAndServeTLS", "Listen")

/**
 * A string literal declaring the address a server listens on: the first argument of
 * http.ListenAndServe / ListenAndServeTLS / net.Listen's second, or the value of an `Addr:` key.
 */
val goAuthorityDeclarationPattern: ElementPattern<GoStringLiteral> = object : ElementPattern<GoStringLiteral> {
  override fun accepts(o: Any?, context: ProcessingContext?): Boolean {
    val literal = o as? GoStringLiteral ?: return false
    val parent = literal.parent
    if (parent is GoArgumentList) {
      val call = parent.parent as? GoCallExpr ?: return false
      val callee = call.expression?.text?.substringAfterLast('.') ?: return false
      if (callee !in LISTEN_FUNCTIONS) return false
      val args = parent.expressionList
      return if (callee == "Listen") args.getOrNull(1) === literal else args.firstOrNull() === literal
    }
    // composite literal element: Key ':' Value(literal)
    val element = parent?.parent ?: return false
    val key = element.children.firstOrNull { it is GoKey } ?: return false
    return key.text.trim() == "Addr"
  }
}
