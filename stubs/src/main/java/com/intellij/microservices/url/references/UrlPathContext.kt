// Stand-in for the host IDE's microservices framework: only the members this project calls.
package com.intellij.microservices.url.references

/**
 * What a URL path in code is relative to: the text appended before it ([appendedTexts]) and
 * whether it declares an endpoint rather than uses one.
 */
class UrlPathContext(val appendedTexts: List<String> = emptyList(), val isDeclaration: Boolean = false) {
  fun withoutLastAppendedText(): UrlPathContext = UrlPathContext(appendedTexts.dropLast(1), isDeclaration)

  fun withDeclarationFlag(declaration: Boolean): UrlPathContext = UrlPathContext(appendedTexts, declaration)
}
