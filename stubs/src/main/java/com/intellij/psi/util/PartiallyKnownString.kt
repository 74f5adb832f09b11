// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.util

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

/** A string value known from code: [valueIfKnown] taken from [sourcePsi] at [rangeInHost]. */
class PartiallyKnownString(val valueIfKnown: String, val sourcePsi: PsiElement, val rangeInHost: TextRange)
