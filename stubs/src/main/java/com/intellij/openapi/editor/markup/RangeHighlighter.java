// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.util.UserDataHolder;

/** A marked range of a document with how it is painted. */
public interface RangeHighlighter extends UserDataHolder {
  int getStartOffset();

  int getEndOffset();

  boolean isValid();

  int getLayer();

  CustomHighlighterRenderer getCustomRenderer();

  void setCustomRenderer(CustomHighlighterRenderer renderer);

  GutterIconRenderer getGutterIconRenderer();

  void setGutterIconRenderer(GutterIconRenderer renderer);

  /** What the error stripe shows on hover for this range. */
  void setErrorStripeTooltip(Object tooltipObject);

  Object getErrorStripeTooltip();

  void dispose();
}
