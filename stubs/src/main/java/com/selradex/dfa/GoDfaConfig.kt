// Stand-in for the Go plug-in's data flow framework: only the members this project calls.
package com.selradex.dfa

/** Settings of one data flow analysis run. */
class GoDfaConfig(val mode: GoDfaMode)
