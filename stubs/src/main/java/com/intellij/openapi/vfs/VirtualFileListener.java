// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

import java.util.EventListener;

public interface VirtualFileListener extends EventListener {
  default void contentsChanged(VirtualFileEvent event) {
  }

  default void fileCreated(VirtualFileEvent event) {
  }

  default void fileDeleted(VirtualFileEvent event) {
  }

  default void propertyChanged(VirtualFilePropertyEvent event) {
  }

  default void fileMoved(VirtualFileMoveEvent event) {
  }
}
