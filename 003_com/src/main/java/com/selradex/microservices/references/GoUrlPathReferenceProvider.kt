/*
 * Supplies URL path references for Go string literals. Each literal is first reduced to its URL
 * path by GoEndpointParser. It is then decoded into a PartiallyKnownString and handed to a
 * UrlPathReferenceInjector built on GoUrlPathSpecification's parser. The isDeclaration flag does
 * two jobs: it marks the root context as a declaration, and it chooses between plain references
 * and absolute-or-relative usage references.
 */
package com.selradex.microservices.references

import com.selradex.microservices.declarations.HttpMethodResolution
import com.selradex.microservices.parsing.GoEndpointParser
import com.selradex.microservices.semantic.GoUrlPathSpecification
import com.selradex.psi.GoStringLiteral
import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.util.ProcessingContext

class GoUrlPathReferenceProvider(
  private val httpMethodResolution: HttpMethodResolution,
  private val isDeclaration: Boolean,
) : PsiReferenceProvider() {
  private val specification = GoUrlPathSpecification(httpMethodResolution)
  private val injector =
    UrlPathReferenceInjector
      .forPartialStringFrom(specification.parser, tokenizer = { stringLiteral: GoStringLiteral ->
        stringLiteral.toPartiallyKnownString()
      },)
      .withDefaultRootContextProviderFactory {
        // The root context comes from the specification, with its last appended text removed and
        // the declaration flag applied.
        specification
          .getUrlPathContext(it)
          .withoutLastAppendedText()
          .withDeclarationFlag(isDeclaration)
      }

  override fun getReferencesByElement(element: PsiElement,
                                      context: ProcessingContext,): Array<PsiReference> {
    if (element !is GoStringLiteral) return PsiReference.EMPTY_ARRAY
    // Declarations are bound straight to the literal, while usages may resolve as absolute or
    // relative URLs.
    if (isDeclaration) {
      return injector.buildReferences(element).forPsiElement(element)
    }
    return injector.buildAbsoluteOrRelativeReferences(element, element)
  }

  private fun GoStringLiteral.toPartiallyKnownString(): PartiallyKnownString? {
    // Only the path half of the parse result is used. A literal with no path gets no references.
    val (_, path) = GoEndpointParser.parse(this, httpMethodResolution)
    if (path == null) return null
    // For example, a value range of [1,12) with a five-character path gives a path range of
    // [7,12).
    val elementValueTextRange = ElementManipulators.getValueTextRange(this)

    // the path occupies the tail of the literal value
    val urlPathTextRange = TextRange(elementValueTextRange.endOffset - path.length,
                                     elementValueTextRange.endOffset)

    val escaper = createLiteralTextEscaper()
    val result = StringBuilder()
    // Decoding through the literal's escaper turns escape sequences in the range into plain text.
    // If it fails, the literal yields no string.
    if (!escaper.decode(urlPathTextRange, result)) return null
    return result.toString().let {
      PartiallyKnownString(it, this, urlPathTextRange)
    }
  }
}
