// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.impl;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.ArrayList;
import java.util.List;

/** A text held in memory, with line lookup. */
public class DocumentImpl extends UserDataHolderBase implements DocumentEx {
  private final StringBuilder text;
  private long modificationStamp;
  private int modificationSequence;

  public DocumentImpl(CharSequence text) {
    this.text = new StringBuilder(text);
  }

  @Override
  public CharSequence getCharsSequence() {
    return text.toString();
  }

  private List<Integer> lineStarts() {
    List<Integer> starts = new ArrayList<>();
    starts.add(0);
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') starts.add(i + 1);
    }
    return starts;
  }

  @Override
  public int getLineCount() {
    int count = lineStarts().size();
    // For "a\n" this gives 1, whereas the platform counts the empty line after the final newline
    // and gives 2. The empty text gives 1 in both.
    return text.length() > 0 && text.charAt(text.length() - 1) == '\n' ? count - 1 : Math.max(count, 1);
  }

  @Override
  public int getLineNumber(int offset) {
    List<Integer> starts = lineStarts();
    int line = 0;
    while (line + 1 < starts.size() && starts.get(line + 1) <= offset) line++;
    return line;
  }

  @Override
  public int getLineStartOffset(int line) {
    List<Integer> starts = lineStarts();
    return line < starts.size() ? starts.get(line) : text.length();
  }

  @Override
  public int getLineEndOffset(int line) {
    List<Integer> starts = lineStarts();
    return line + 1 < starts.size() ? starts.get(line + 1) - 1 : text.length();
  }

  @Override
  public void insertString(int offset, CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  @Override
  public void replaceString(int startOffset, int endOffset, CharSequence s) {
    String old = text.substring(startOffset, endOffset);
    text.replace(startOffset, endOffset, s.toString());
    // A plain per-document counter here, whereas the platform stamps changes from a clock shared
    // by all documents.
    modificationStamp++;
    modificationSequence++;
    // the host's editor factory tells its registered document listeners of every document's changes
    DocumentEvent event = new DocumentEvent(this, startOffset, old, s);
    for (Object listener : PluginDescriptors.extensions("com.intellij.editorFactoryDocumentListener")) {
      ((DocumentListener)listener).documentChanged(event);
    }
  }

  @Override
  public void setText(CharSequence newText) {
    replaceString(0, text.length(), newText);
  }

  @Override
  public long getModificationStamp() {
    return modificationStamp;
  }

  @Override
  public int getModificationSequence() {
    return modificationSequence;
  }

  public void incrementModificationSequence() {
    modificationSequence++;
  }
}
