// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;

/** Hears of file changes in batches. */
public interface BulkFileListener {
  default void before(List<? extends VFileEvent> events) {
  }

  default void after(List<? extends VFileEvent> events) {
  }
}
