// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("StringsKt")

package com.intellij.util.text

/** null for an empty string, and for a blank one when [nullizeSpaces]. */
fun String?.nullize(nullizeSpaces: Boolean = false): String? =
  if (this == null || isEmpty() || (nullizeSpaces && isBlank())) null else this
