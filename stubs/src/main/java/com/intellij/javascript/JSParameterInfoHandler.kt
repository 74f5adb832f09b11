// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.javascript

import com.intellij.lang.javascript.psi.JSArgumentsHolder
import com.intellij.lang.javascript.psi.JSFunctionType

/**
 * Parameter info of JavaScript calls: the signatures of the called function. The stand-in has no type engine
 * to resolve the callee, so it knows no signatures of its own.
 */
open class JSParameterInfoHandler {
  /** Whether TypeScript files are left to another handler. */
  open fun skipTypeScript(): Boolean = true

  open fun fillSignaturesForArgumentList(argList: JSArgumentsHolder): Sequence<JSFunctionType>? = null
}
