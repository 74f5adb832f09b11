// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

import java.util.Collection;

/** Told when the roots of a library that is not a module dependency change. */
@FunctionalInterface
public interface AdditionalLibraryRootsListener {
  Topic<AdditionalLibraryRootsListener> TOPIC = new Topic<>("additional library roots", AdditionalLibraryRootsListener.class);

  void libraryRootsChanged(String presentableLibraryName, Collection<? extends VirtualFile> oldRoots,
                           Collection<? extends VirtualFile> newRoots, String libraryNameForDebug);
}
