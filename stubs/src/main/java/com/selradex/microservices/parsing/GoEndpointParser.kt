// Stand-in for the Go plug-in's microservices framework: only the members this project calls.
package com.selradex.microservices.parsing

import com.selradex.microservices.declarations.HttpMethodResolution
import com.selradex.psi.GoStringLiteral

/** Reads an endpoint pattern such as "GET /items/{id}" into its method and path. */
object GoEndpointParser {
  data class Endpoint(val method: String?, val path: String?)

  private val METHOD = Regex("^([A-Z]+)\\s+")

  fun parse(literal: GoStringLiteral, resolution: HttpMethodResolution): Endpoint {
    val text = literal.decodedText
    val method = if (resolution == HttpMethodResolution.PATTERN_PREFIX) METHOD.find(text)?.groupValues?.get(1) else null
    val rest = if (method != null) text.substring(METHOD.find(text)!!.range.last + 1) else text
    val slash = rest.indexOf('/')
    return Endpoint(method, if (slash < 0) null else rest.substring(slash))
  }
}
