// Stand-in for the data flow framework's IR: only the members this project calls.
package com.intellij.rml.dfa.ir

import com.intellij.psi.PsiElement

/** An expression of the data flow IR; the stand-in keeps the source element it was translated from. */
class IrExpr(val source: PsiElement)
