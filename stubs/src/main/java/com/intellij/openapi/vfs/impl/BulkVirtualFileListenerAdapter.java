// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;

import java.util.List;

/** Hands the events of a batch, once they happened, to a per-file listener. */
public class BulkVirtualFileListenerAdapter implements BulkFileListener {
  private final VirtualFileListener listener;

  public BulkVirtualFileListenerAdapter(VirtualFileListener listener) {
    this.listener = listener;
  }

  @Override
  public void after(List<? extends VFileEvent> events) {
    // Only property, move and content events reach the listener here; the platform adapter also
    // passes on creations, deletions, copies and the before-events.
    for (VFileEvent event : events) {
      if (event instanceof VFilePropertyChangeEvent e) {
        listener.propertyChanged(new VirtualFilePropertyEvent(e.getRequestor(), e.getFile(), e.getPropertyName(), e.getOldValue(), e.getNewValue()));
      }
      else if (event instanceof VFileMoveEvent e) {
        listener.fileMoved(new VirtualFileMoveEvent(e.getRequestor(), e.getFile(), e.getOldParent(), e.getNewParent()));
      }
      else if (event instanceof VFileContentChangeEvent e) {
        listener.contentsChanged(new VirtualFileEvent(e.getRequestor(), e.getFile(), e.getFile().getParent()));
      }
    }
  }
}
