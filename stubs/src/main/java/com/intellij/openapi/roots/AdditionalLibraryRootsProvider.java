// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.Collection;
import java.util.List;

/** Adds libraries to the project that no module declares, and the roots the file system should watch for them. */
public abstract class AdditionalLibraryRootsProvider {
  public abstract Collection<SyntheticLibrary> getAdditionalProjectLibraries(Project project);

  public Collection<VirtualFile> getRootsToWatch(Project project) {
    return List.of();
  }
}
