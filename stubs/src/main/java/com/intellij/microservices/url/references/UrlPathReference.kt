// Stand-in for the host IDE's microservices framework: only the members this project calls.
package com.intellij.microservices.url.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

/**
 * A reference from one URL path segment to the endpoints it names; the stand-in host has no
 * endpoint index, so it resolves to nothing.
 */
class UrlPathReference(element: PsiElement, range: TextRange, val context: UrlPathContext, val segment: String) :
  PsiReferenceBase<PsiElement>(element, range, true) {
  override fun resolve(): PsiElement? = null
}
