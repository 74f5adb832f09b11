// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;

/** The contents of a tool window, shown as tabs. */
public class ContentManagerImpl implements ContentManager {
  private final List<Content> contents = new ArrayList<>();
  private final List<ContentManagerListener> listeners = new ArrayList<>();
  private final JTabbedPane tabs = new JTabbedPane();
  private Content selected;

  @Override
  public void addContent(Content content) {
    contents.add(content);
    tabs.addTab(content.getDisplayName(), content.getComponent());
    if (selected == null) selected = content;
    // Add and remove events here carry ContentOperation.undefined, whereas the platform's manager
    // marks them add and remove.
    ContentManagerEvent event = new ContentManagerEvent(this, content, contents.size() - 1);
    for (ContentManagerListener listener : List.copyOf(listeners)) listener.contentAdded(event);
  }

  @Override
  public void addContent(Content content, int index) {
    int at = Math.max(0, Math.min(index, contents.size()));
    contents.add(at, content);
    tabs.insertTab(content.getDisplayName(), null, content.getComponent(), null, at);
    if (selected == null) selected = content;
    ContentManagerEvent event = new ContentManagerEvent(this, content, at);
    for (ContentManagerListener listener : List.copyOf(listeners)) listener.contentAdded(event);
  }

  @Override
  public boolean removeContent(Content content, boolean dispose) {
    int index = contents.indexOf(content);
    if (index < 0) return false;
    contents.remove(index);
    tabs.removeTabAt(index);
    if (selected == content) selected = contents.isEmpty() ? null : contents.get(0);
    if (dispose) content.release();
    ContentManagerEvent event = new ContentManagerEvent(this, content, index);
    for (ContentManagerListener listener : List.copyOf(listeners)) listener.contentRemoved(event);
    return true;
  }

  @Override
  public Content[] getContents() {
    return contents.toArray(new Content[0]);
  }

  @Override
  public int getContentCount() {
    return contents.size();
  }

  @Override
  public Content getSelectedContent() {
    return selected;
  }

  @Override
  public void setSelectedContent(Content content) {
    int index = contents.indexOf(content);
    if (index < 0) return;
    selected = content;
    tabs.setSelectedIndex(index);
    ContentManagerEvent event = new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.add);
    for (ContentManagerListener listener : List.copyOf(listeners)) listener.selectionChanged(event);
  }

  @Override
  public int getIndexOfContent(Content content) {
    return contents.indexOf(content);
  }

  @Override
  public Content findContent(String displayName) {
    for (Content content : contents) {
      if (displayName.equals(content.getDisplayName())) return content;
    }
    return null;
  }

  @Override
  public JComponent getComponent() {
    return tabs;
  }

  @Override
  public void addContentManagerListener(ContentManagerListener listener) {
    listeners.add(listener);
  }
}
