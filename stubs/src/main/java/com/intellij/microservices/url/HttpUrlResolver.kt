// Stand-in for the host IDE's microservices framework: only the members this project calls.
package com.intellij.microservices.url

/** Resolves HTTP URLs to endpoints. */
interface HttpUrlResolver {
  companion object {
    /** The authority assumed when the code names none. */
    @JvmField
    val HTTP_AUTHORITY: List<Authority> = listOf(Authority.Exact("localhost"))
  }
}
