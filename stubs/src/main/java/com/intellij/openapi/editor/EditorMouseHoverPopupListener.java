// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.ui.popup.AbstractPopup;

/** Hears the popups shown when the mouse hovers over a highlight in an editor. */
public interface EditorMouseHoverPopupListener {
  void popupShown(Editor editor, AbstractPopup popup, HighlightInfo info);

  default void popupUpdated(Editor editor, AbstractPopup popup, HighlightInfo info) {
  }
}
