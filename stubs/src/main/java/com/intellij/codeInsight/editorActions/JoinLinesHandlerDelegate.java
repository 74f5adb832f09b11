// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;

/** Joins two lines in a language-specific way. */
public interface JoinLinesHandlerDelegate {
  int CANNOT_JOIN = -1;

  /** Joins the lines around the line break between [start] and [end]; the new caret offset, or CANNOT_JOIN. */
  int tryJoinLines(Document document, PsiFile file, int start, int end);
}
