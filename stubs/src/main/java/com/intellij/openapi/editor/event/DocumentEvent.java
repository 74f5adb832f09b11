// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

/** A change of a document: what was replaced at which offset. */
public class DocumentEvent {
  private final Document document;
  private final int offset;
  private final CharSequence oldFragment;
  private final CharSequence newFragment;

  public DocumentEvent(Document document, int offset, CharSequence oldFragment, CharSequence newFragment) {
    this.document = document;
    this.offset = offset;
    this.oldFragment = oldFragment;
    this.newFragment = newFragment;
  }

  public Document getDocument() { return document; }
  public int getOffset() { return offset; }
  public CharSequence getOldFragment() { return oldFragment; }
  public CharSequence getNewFragment() { return newFragment; }
}
