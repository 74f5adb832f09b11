// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;

/** Told of file changes before they happen; the applier it returns runs around the change. */
@FunctionalInterface
public interface AsyncFileListener {
  ChangeApplier prepareChange(List<? extends VFileEvent> events);

  interface ChangeApplier {
    default void beforeVfsChange() {
    }

    default void afterVfsChange() {
    }
  }
}
