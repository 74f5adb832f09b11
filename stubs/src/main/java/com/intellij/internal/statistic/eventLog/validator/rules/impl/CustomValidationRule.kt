// Stand-in for the host IDE platform's usage statistics: only the members this project calls.
package com.intellij.internal.statistic.eventLog.validator.rules.impl

/** Decides which values of an event field may be reported. */
abstract class CustomValidationRule {
  abstract fun getRuleId(): String

  abstract fun acceptValue(value: String): Boolean
}
