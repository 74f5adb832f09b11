// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface ContentManager {
  void addContent(Content content);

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
