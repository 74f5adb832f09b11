// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.javascript.typeEngine

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil

/** The TypeScript type of this expression: what a typed element says (the stand-in infers none). */
fun JSExpression.getTSType(): JSType? = JSResolveUtil.getExpressionJSType(this)
