// Stand-in for the Go plug-in's nilness inspection: only the members this project calls.
package com.selradex.inspections

import com.selradex.psi.GoMethodDeclaration

object GoNilnessInspection {
  /** Whether [method] handles a nil receiver: its body compares the receiver with nil. */
  fun allowsNilReceiver(method: GoMethodDeclaration?): Boolean {
    val receiver = method?.receiver?.name ?: return false
    val body = method.block?.text ?: return false
    return Regex("\\b${Regex.escape(receiver)}\\s*[!=]=\\s*nil\\b|\\bnil\\s*[!=]=\\s*${Regex.escape(receiver)}\\b").containsMatchIn(body)
  }
}
