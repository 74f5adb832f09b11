// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;

/** Handles links of the form {@code #prefix/suffix} clicked in editor tooltips (registered as {@code codeInsight.linkHandler}). */
public abstract class TooltipLinkHandler {
  public boolean handleLink(String refSuffix, Editor editor) {
    return false;
  }
}
