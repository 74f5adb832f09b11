// Stand-in for the Go plug-in's data flow framework: only the members this project calls.
package com.selradex.dfa

/** Local analysis looks into calls' arguments; global analysis keeps each call as one step. */
enum class GoDfaMode { Local, Global }
