/*
 * Base for inline refactoring handlers, enabled only when the language is the Go language
 * instance.
 */
package com.selradex.refactor.inline

import com.selradex.GoLanguage
import com.intellij.lang.Language
import com.intellij.lang.refactoring.InlineActionHandler

abstract class GoInlineActionHandler : InlineActionHandler() {
  override fun isEnabledForLanguage(l: Language): Boolean = l == GoLanguage.INSTANCE
}
