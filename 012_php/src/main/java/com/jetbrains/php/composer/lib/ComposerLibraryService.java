package com.jetbrains.php.composer.lib;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.actions.update.ComposerConfigFileListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The library roots of one config: the package folders under its vendor directory, reloaded when
 * the lock changes.
 */
public final class ComposerLibraryService implements ComposerConfigFileListener {
  private final VirtualFile myConfig;
  private volatile boolean myUpdatingLibrary;
  private volatile List<VirtualFile> myLibraryRoots = List.of();

  ComposerLibraryService(@NotNull VirtualFile config) {
    myConfig = config;
  }

  public @NotNull VirtualFile getConfig() {
    return myConfig;
  }

  /**
   * True while a reload asked for by a library update is running.
   */
  public boolean isUpdatingLibrary() {
    return myUpdatingLibrary;
  }

  public @NotNull List<VirtualFile> getLibraryRoots() {
    return myLibraryRoots;
  }

  /**
   * Finds the package folders again.
   *
   * @param onlyIfChanged    keep the roots when the same folders are found
   * @param packageNames     packages known to have changed; empty means any
   * @param wasUpdating      whether a library update was running when the reload was asked for
   * @param updatingLibrary  whether the reload is part of a library update
   */
  public synchronized void reloadLibraries(boolean onlyIfChanged,
                                           @NotNull Set<String> packageNames,
                                           boolean wasUpdating,
                                           boolean updatingLibrary) {
    myUpdatingLibrary = wasUpdating || updatingLibrary;
    try {
      List<VirtualFile> roots = new ArrayList<>();
      VirtualFile dir = myConfig.getParent();
      VirtualFile vendor = dir != null ? dir.findChild("vendor") : null;
      if (vendor != null && vendor.isDirectory()) {
        for (VirtualFile vendorDir : vendor.getChildren()) {
          if (!vendorDir.isDirectory() || vendorDir.getName().equals("composer") || vendorDir.getName().equals("bin")) continue;
          for (VirtualFile packageDir : vendorDir.getChildren()) {
            if (packageDir.isDirectory()) roots.add(packageDir);
          }
        }
      }
      if (!onlyIfChanged || !roots.equals(myLibraryRoots)) myLibraryRoots = List.copyOf(roots);
    }
    finally {
      myUpdatingLibrary = updatingLibrary;
    }
  }

  @Override
  public void composerConfigInitialized() {
    reloadLibraries(false, Set.of(), false, false);
  }

  @Override
  public void composerLockChanged(boolean initial) {
    reloadLibraries(initial, Set.of(), myUpdatingLibrary, false);
  }
}
