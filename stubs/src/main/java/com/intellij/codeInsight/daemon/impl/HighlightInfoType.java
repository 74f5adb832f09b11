// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

public interface HighlightInfoType {
  HighlightInfoType INFORMATION = new HighlightInfoType() {
    @Override
    public String toString() {
      return "INFORMATION";
    }
  };

  /** A highlight type of a severity and its text attributes. */
  class HighlightInfoTypeImpl implements HighlightInfoType {
    private final com.intellij.lang.annotation.HighlightSeverity severity;
    private final com.intellij.openapi.editor.colors.TextAttributesKey attributesKey;

    public HighlightInfoTypeImpl(com.intellij.lang.annotation.HighlightSeverity severity,
                                 com.intellij.openapi.editor.colors.TextAttributesKey attributesKey) {
      this.severity = severity;
      this.attributesKey = attributesKey;
    }

    public com.intellij.lang.annotation.HighlightSeverity getSeverity() { return severity; }

    public com.intellij.openapi.editor.colors.TextAttributesKey getAttributesKey() { return attributesKey; }
  }

  /** A highlight type with a gutter icon. */
  interface Iconable {
    javax.swing.Icon getIcon();
  }
}
