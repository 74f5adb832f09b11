// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;

public final class ModuleRootManager {
  private final Module module;
  private volatile ContentEntry[] entries = new ContentEntry[0];

  public ModuleRootManager(Module module) {
    this.module = module;
  }

  public static ModuleRootManager getInstance(Module module) {
    return module.getRootManager();
  }

  public Module getModule() {
    return module;
  }

  /**
   * The platform adds content entries only through a modifiable model and its commit; this stub
   * writes them directly and fires no roots-change event.
   */
  public synchronized void addContentEntry(VirtualFile root) {
    ContentEntry[] newEntries = Arrays.copyOf(entries, entries.length + 1);
    newEntries[entries.length] = new ContentEntry(root);
    entries = newEntries;
  }

  synchronized void setContentEntries(ContentEntry[] newEntries) {
    entries = newEntries.clone();
  }

  public ContentEntry[] getContentEntries() {
    return entries.clone();
  }

  public VirtualFile[] getContentRoots() {
    return Arrays.stream(entries).map(ContentEntry::getFile).toArray(VirtualFile[]::new);
  }

  public VirtualFile[] getSourceRoots() {
    return Arrays.stream(entries).flatMap(e -> Arrays.stream(e.getSourceFolders())).map(SourceFolder::getFile)
      .filter(f -> f != null).toArray(VirtualFile[]::new);
  }

  public synchronized ModifiableRootModel getModifiableModel() {
    return new ModifiableRootModel(this, Arrays.stream(entries).map(ContentEntry::copy).toArray(ContentEntry[]::new));
  }
}
