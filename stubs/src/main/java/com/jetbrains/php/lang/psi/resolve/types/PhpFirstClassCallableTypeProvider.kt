// Stand-in for the PHP language framework: only the members this project calls.
@file:JvmName("PhpFirstClassCallableTypeProviderKt")

package com.jetbrains.php.lang.psi.resolve.types

import com.jetbrains.php.lang.psi.elements.PhpCallableFunction

/** The callable as [closureFqn] parametrised by the signatures of what it calls: "\\Closure<#F\\foo>". */
fun encodeCallableReference(callable: PhpCallableFunction, closureFqn: String): PhpType {
  val signatures = callable.signatureParts
  return if (signatures.isEmpty()) PhpType.EMPTY else PhpType.from(PhpType.createParametrizedType(closureFqn, *signatures.toTypedArray()))
}
