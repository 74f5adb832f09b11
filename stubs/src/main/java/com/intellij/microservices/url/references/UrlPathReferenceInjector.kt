// Stand-in for the host IDE's microservices framework: only the members this project calls.
package com.intellij.microservices.url.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PartiallyKnownString

/**
 * Builds URL path references for the string elements [tokenizer] reads: one [UrlPathReference]
 * per path segment, in the context [rootContextProvider] gives.
 */
class UrlPathReferenceInjector<S : PsiElement> private constructor(
  private val parser: UrlPksParser,
  private val tokenizer: (S) -> PartiallyKnownString?,
  private val rootContextProvider: (S) -> UrlPathContext,
) {
  fun withDefaultRootContextProviderFactory(provider: (S) -> UrlPathContext): UrlPathReferenceInjector<S> =
    UrlPathReferenceInjector(parser, tokenizer, provider)

  /** The references of [element]'s path. */
  fun buildReferences(element: S): UrlReferences {
    val pks = tokenizer(element) ?: return UrlReferences(emptyList())
    val context = rootContextProvider(element)
    val value = pks.valueIfKnown
    val start = pks.rangeInHost.startOffset
    return UrlReferences(parser.segmentRanges(value).map { range ->
      UrlPathReference(pks.sourcePsi, TextRange(start + range.first, start + range.last + 1), context, value.substring(range))
    })
  }

  /** The references of a path that may be absolute or relative to the root context, placed in [host]. */
  fun buildAbsoluteOrRelativeReferences(element: S, host: PsiElement): Array<PsiReference> =
    buildReferences(element).forPsiElement(host)

  /** References built for one string. */
  class UrlReferences(private val references: List<UrlPathReference>) {
    /** The references that lie in [element]. */
    fun forPsiElement(element: PsiElement): Array<PsiReference> =
      references.filter { it.element === element }.toTypedArray()
  }

  companion object {
    fun <S : PsiElement> forPartialStringFrom(parser: UrlPksParser, tokenizer: (S) -> PartiallyKnownString?): UrlPathReferenceInjector<S> =
      UrlPathReferenceInjector(parser, tokenizer) { UrlPathContext() }
  }
}
