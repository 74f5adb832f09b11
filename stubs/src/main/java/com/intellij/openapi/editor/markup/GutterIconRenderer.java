// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.codeInsight.daemon.GutterMark;

import javax.swing.Icon;

/** A gutter mark with its place on the line. */
public abstract class GutterIconRenderer implements GutterMark {
  public enum Alignment { LEFT, RIGHT, CENTER }

  @Override
  public abstract Icon getIcon();

  @Override
  public String getTooltipText() {
    return null;
  }

  public Alignment getAlignment() {
    return Alignment.CENTER;
  }

  @Override
  public abstract boolean equals(Object obj);

  @Override
  public abstract int hashCode();
}
