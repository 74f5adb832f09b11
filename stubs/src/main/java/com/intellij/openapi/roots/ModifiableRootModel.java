// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

/** A copy of a module's roots; commit() puts it in place. */
public final class ModifiableRootModel {
  private final ModuleRootManager manager;
  private final ContentEntry[] entries;
  private boolean disposed;

  ModifiableRootModel(ModuleRootManager manager, ContentEntry[] entries) {
    this.manager = manager;
    this.entries = entries;
  }

  public Module getModule() {
    return manager.getModule();
  }

  public ContentEntry[] getContentEntries() {
    return entries.clone();
  }

  public void commit() {
    if (disposed) throw new IllegalStateException("disposed");
    manager.setContentEntries(entries);
    disposed = true;
  }

  public void dispose() {
    disposed = true;
  }

  public boolean isDisposed() {
    return disposed;
  }
}
