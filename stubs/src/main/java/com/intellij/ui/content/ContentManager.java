// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface ContentManager extends com.intellij.openapi.Disposable {
  @Override
  default void dispose() {
  }

  void addContent(Content content);

  /** Inserts {@code content} at {@code index}; this manager keeps no order unless it says so. */
  default void addContent(Content content, int index) {
    addContent(content);
  }

  boolean removeContent(Content content, boolean dispose);

  Content[] getContents();

  int getContentCount();

  Content getSelectedContent();

  void setSelectedContent(Content content);

  int getIndexOfContent(Content content);

  Content findContent(String displayName);

  JComponent getComponent();

  void addContentManagerListener(ContentManagerListener listener);

  default Content getContent(int index) {
    Content[] contents = getContents();
    return index >= 0 && index < contents.length ? contents[index] : null;
  }
}
