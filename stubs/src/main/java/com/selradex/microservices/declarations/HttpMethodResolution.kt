// Stand-in for the Go plug-in's microservices framework: only the members this project calls.
package com.selradex.microservices.declarations

/** How an endpoint declaration names its HTTP method: as a pattern prefix ("GET /a", Go 1.22 routing) or not at all. */
enum class HttpMethodResolution { PATTERN_PREFIX, NONE }
