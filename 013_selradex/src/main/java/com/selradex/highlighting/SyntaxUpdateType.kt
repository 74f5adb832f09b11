/*
 * Acts as the standard highlight info type for the given severity and attributes key, and also
 * implements Iconable so the editor can show GoIcons.SYNTAX_UPDATE for it.
 */
package com.selradex.highlighting

import com.selradex.GoIcons
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.colors.TextAttributesKey
import javax.swing.Icon

internal class SyntaxUpdateType(severity: HighlightSeverity, attributesKey: TextAttributesKey) : 
  HighlightInfoType.HighlightInfoTypeImpl(severity, attributesKey), HighlightInfoType.Iconable {
  override fun getIcon(): Icon = GoIcons.SYNTAX_UPDATE
}
