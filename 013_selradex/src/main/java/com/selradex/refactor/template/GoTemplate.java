package com.selradex.refactor.template;

import com.intellij.openapi.editor.Editor;
import com.selradex.psi.GoFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text to insert into a Go file made of plain segments and variables. Started in an editor, each variable takes its
 * expression's first value and the caret goes to the end variable (or after the text when there is none).
 */
public final class GoTemplate {
  private final GoFile myFile;
  private final List<Object> mySegments = new ArrayList<>();
  private static final Object END = new Object();

  public GoTemplate(@NotNull GoFile file) {
    myFile = file;
  }

  public void addTextSegment(@NotNull String text) {
    mySegments.add(text);
  }

  public void addPrimaryVariable(@NotNull String name, @NotNull GoLookupExpression expression) {
    mySegments.add(expression);
  }

  public void addEndVariable() {
    mySegments.add(END);
  }

  /** Inserts the text at [offset] in [editor]'s document and places the caret; [afterFinish] runs when it is in. */
  public void startTemplate(@NotNull Editor editor, int offset, @NotNull String commandName, @Nullable Runnable afterFinish) {
    StringBuilder sb = new StringBuilder();
    int caret = -1;
    for (Object segment : mySegments) {
      if (segment == END) caret = offset + sb.length();
      else if (segment instanceof String s) sb.append(s);
      else if (segment instanceof GoLookupExpression e) sb.append(e.calculateResult());
    }
    editor.getDocument().insertString(offset, sb);
    editor.getCaretModel().moveToOffset(caret >= 0 ? caret : offset + sb.length());
    if (afterFinish != null) afterFinish.run();
  }
}
