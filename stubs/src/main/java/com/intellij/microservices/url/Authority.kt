// Stand-in for the host IDE's microservices framework: only the members this project calls.
package com.intellij.microservices.url

/** The host[:port] part of a URL an endpoint is served at. */
sealed interface Authority {
  /** A known authority, e.g. "localhost:8080". */
  data class Exact(val text: String) : Authority
}
