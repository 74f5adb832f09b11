/*
 * Registers one extra highlight severity, ranked just above information, with the text attributes
 * key that colours it. The platform reads both through getSeveritiesHighlightInfoTypes, which
 * pairs them in a SyntaxUpdateType.
 */
package com.selradex.highlighting

import com.selradex.i18n.GoBundle
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.codeInsight.daemon.impl.SeveritiesProvider
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.colors.TextAttributesKey

class GoSeveritiesProvider : SeveritiesProvider() {
  
  companion object {
    @JvmField val SYNTAX_UPDATE_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("GO_SYNTAX_UPDATE")
    /**
     * Its rank is INFORMATION's value plus 10, so it sorts above information-level highlights. The
     * three message pointers give the display name, its capitalized form and the count message.
     */
    @JvmField val SYNTAX_UPDATE = HighlightSeverity("SYNTAX_UPDATE", HighlightSeverity.INFORMATION.myVal + 10, GoBundle.messagePointer("go.syntax.update.severity"),
                                                    GoBundle.messagePointer("go.syntax.update.severity.capitalized"), GoBundle.messagePointer("go.syntax.update.severity.count.message"))
  }

  override fun getSeveritiesHighlightInfoTypes(): List<HighlightInfoType> = listOf(SyntaxUpdateType(SYNTAX_UPDATE, SYNTAX_UPDATE_ATTRIBUTES))
}
