package com.intellij.go.performance.escapeAnalysis.toolwindow.settings

import com.intellij.codeInsight.completion.PlainPrefixMatcher
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.openapi.project.DumbAware
import com.intellij.ui.TextFieldWithAutoCompletionListProvider

/**
 * Substring completion provider.
 *
 * Uses a [PlainPrefixMatcher] that is not restricted to prefixes, so typing `clie` also
 * matches `examples/client`.
 *
 * Items are compared alphabetically.
 */
internal class SubstringCompletionProvider(items: Collection<String>?) :
  TextFieldWithAutoCompletionListProvider<String>(items), DumbAware {
  /**
   * Passing false makes the matcher accept the prefix anywhere in the item, not just at its start.
   */
  override fun createPrefixMatcher(prefix: String): PrefixMatcher = PlainPrefixMatcher(prefix, false)
  /**
   * Plain String ordering, so uppercase letters sort before lowercase ones.
   */
  override fun compare(item1: String, item2: String): Int = item1.compareTo(item2)
  override fun getLookupString(item: String): String = item
}
