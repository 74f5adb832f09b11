/*
 * Supplies the IDE with extra library roots for Go projects: GOPATH source and bin directories to
 * watch for changes, and, per Go module, a synthetic library built over that module's GOPATH
 * source directories. Both public methods loop over getGoModules and gather roots through the
 * GoSdkUtil helpers, and each can return an empty set early. The nested GoPathLibrary drops roots
 * that lie inside project content. It excludes content roots nested under a kept root, plus each
 * root's "mod" child. Its filter marks non-Go files.
 */
package com.selradex.project;

import com.selradex.GoFileType;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

import static com.selradex.log.LoggingKt.logItems;
import static com.selradex.log.LoggingKt.logger;
import static com.selradex.sdk.GoSdkUtil.getGoModules;
import static com.selradex.sdk.GoSdkUtil.getGoPathBins;
import static com.selradex.sdk.GoSdkUtil.getGoPathSources;
import static com.selradex.util.GoUtil.fileToIgnore;

public final class GoPathLibraryRootProvider extends AdditionalLibraryRootsProvider {
  private final static Logger LOG = logger("#go-indexing", GoPathLibraryRootProvider.class);

  @Override
  public @NotNull @Unmodifiable Collection<VirtualFile> getRootsToWatch(@NotNull Project project) {
    // In unit-test mode no roots are watched.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      LOG.debug("Roots to watch: skipping: unit-test mode");
      return Collections.emptySet();
    }

    // Watching happens only when the project setting to index the entire GOPATH is on.
    if (!GoProjectLibrariesService.getInstance(project).isIndexEntireGopath()) {
      LOG.debug("Roots to watch: skipping: index entire GOPATH is disabled");
      return Collections.emptySet();
    }

    // A set, so a directory reported for several modules, or as both source and bin, is kept once.
    Collection<VirtualFile> result = new HashSet<>();
    for (Module module : getGoModules(project)) {
      result.addAll(getGoPathSources(project, module, true));
      result.addAll(getGoPathBins(project, module, true));
    }

    // Only roots in the local file system are returned.
    List<VirtualFile> rootsToWatch = ContainerUtil.filter(result, VirtualFile::isInLocalFileSystem);
    if (LOG.isDebugEnabled()) {
      LOG.debug("Roots to watch: ", logItems(rootsToWatch, true, project));
    }
    return rootsToWatch;
  }

  @Override
  public @NotNull Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) {
    // A single provider answering NO disables every GOPATH library; YES or UNSURE from all
    // providers lets the build go ahead.
    for (GoRootsProvider rootsProvider : GoRootsProvider.EP_NAME.getExtensionList()) {
      if (rootsProvider.indexGoPathSources(project) == ThreeState.NO) {
        LOG.debug("Project libraries: skipping: provider ", rootsProvider.getClass().getSimpleName(), " returned NO");
        return Collections.emptySet();
      }
    }

    Collection<SyntheticLibrary> result = new HashSet<>();
    // Content roots are read once and shared by every library built below.
    VirtualFile[] contentRoots = ProjectRootManager.getInstance(project).getContentRoots();

    for (Module module : getGoModules(project)) {
      result.add(new GoPathLibrary(module.getName(), getGoPathSources(project, module, true), contentRoots));
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("Project libraries: ", logItems(result, true, project));
    }
    return result;
  }

  private final static class GoPathLibrary extends GoSyntheticLibrary implements ItemPresentation {
    private final @NotNull String myModuleName;
    private final @NotNull Collection<VirtualFile> myRoots;
    private final @NotNull Set<VirtualFile> myExclusions;

    private GoPathLibrary(@NotNull String moduleName, @NotNull Collection<VirtualFile> roots, VirtualFile @NotNull ... contentRoots) {
      // The condition never matches directories; it matches a file whose name fileToIgnore flags
      // or whose type, looked up by name, is not the Go file type.
      super("GoPathLibrary::" + moduleName, (isDirectory, filename, isRoot, isStrictRootChild, hasParentAndGrandparent) -> {
        if (isDirectory) return false;
        return fileToIgnore(filename) || FileTypeManager.getInstance().getFileTypeByFileName(filename) != GoFileType.INSTANCE;
      });
      myModuleName = moduleName;
      // Drops invalid roots and roots at or under a content root: with content root /go, root
      // /go/src is dropped, but with content root /go/src/app it is kept.
      myRoots = ContainerUtil.filter(roots, root -> isValidLibraryRoot(contentRoots, root));
      // Must follow the myRoots assignment: a content root at or under a kept library root is
      // excluded, e.g. /go/src/app under /go/src, so project files are not also library files.
      myExclusions = Arrays.stream(contentRoots)
        .filter(contentRoot -> ContainerUtil.exists(myRoots, libraryRoot -> isInside(contentRoot, libraryRoot)))
        .collect(Collectors.toSet());
      // A direct child named "mod" under each root, when present, is excluded as well.
      for (VirtualFile root : myRoots) {
        ContainerUtil.addIfNotNull(myExclusions, root.findChild("mod"));
      }
    }

    @Override
    public @NotNull Collection<VirtualFile> getSourceRoots() {
      return myRoots;
    }

    @Override
    public @NotNull Set<VirtualFile> getExcludedRoots() {
      return myExclusions;
    }

    @Override
    public @NotNull String getPresentableText() {
      return "GOPATH <" + myModuleName + ">";
    }

    @Override
    public @NotNull Icon getIcon(boolean unused) {
      return AllIcons.Nodes.PpLib;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      GoPathLibrary library = (GoPathLibrary)o;

      // Equality covers module name, roots and exclusions, so libraries built from the same inputs
      // compare equal; hashCode combines the same three fields.
      if (!myModuleName.equals(library.myModuleName)) return false;
      if (!myRoots.equals(library.myRoots)) return false;
      return myExclusions.equals(library.myExclusions);
    }

    @Override
    public int hashCode() {
      int result = myModuleName.hashCode();
      result = 31 * result + myRoots.hashCode();
      result = 31 * result + myExclusions.hashCode();
      return result;
    }

    @Override
    public String toString() {
      // Only the first root is shown, with the total count; rootPath is null when no root survived
      // filtering.
      VirtualFile root = ContainerUtil.getFirstItem(myRoots);
      String rootPath = root != null ? root.getPath() : null;
      return "GoPathLibrary{moduleName=" + myModuleName + ", root='" + rootPath + "', count=" + myRoots.size() + "}";
    }

    private static boolean isInside(VirtualFile contentRoot, VirtualFile libraryRoot) {
      // Non-strict: also true when contentRoot equals libraryRoot.
      return VfsUtilCore.isAncestor(libraryRoot, contentRoot, false);
    }

    private static boolean isValidLibraryRoot(VirtualFile[] contentRoots, VirtualFile root) {
      for (VirtualFile cr : contentRoots) {
        // Non-strict, so a root equal to a content root is rejected too.
        if (VfsUtilCore.isAncestor(cr, root, false)) {
          return false;
        }
      }
      return root.isValid();
    }
  }
}
