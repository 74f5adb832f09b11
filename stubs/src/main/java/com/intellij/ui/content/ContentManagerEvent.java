// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.content;

import java.util.EventObject;

public class ContentManagerEvent extends EventObject {
  private final Content content;
  private final int index;
  private final ContentOperation operation;

  public enum ContentOperation { add, remove, undefined }

  public ContentManagerEvent(Object source, Content content, int index) {
    this(source, content, index, ContentOperation.undefined);
  }

  public ContentManagerEvent(Object source, Content content, int index, ContentOperation operation) {
    super(source);
    this.content = content;
    this.index = index;
    this.operation = operation;
  }

  public ContentOperation getOperation() {
    return operation;
  }

  public Content getContent() {
    return content;
  }

  public int getIndex() {
    return index;
  }
}
