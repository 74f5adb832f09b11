/*
 * Lets annotations report the pass's short name as their external check name, with no problem
 * name.
 */
package com.intellij.go.fix.inspection

import com.intellij.codeInspection.ExternalSourceProblemGroup
import com.intellij.go.fix.execution.GoFixPass

internal class GoFixExternalSourceProblemGroup(
  private val pass: GoFixPass,
) : ExternalSourceProblemGroup {
  override fun getProblemName(): String? = null

  override fun getExternalCheckName(): String = pass.shortName()
}
