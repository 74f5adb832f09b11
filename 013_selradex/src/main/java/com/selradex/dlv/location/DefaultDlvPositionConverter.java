/*
 * Maps between local project files and the file paths a Delve debugger reports, in both
 * directions, using one fixed set of known remote paths. toRemotePath first looks for an exact
 * path match, then tries three suffixes of the local file in turn: its Go import path, its path
 * under the SDK source roots, and its WSL Linux path. A suffix counts only when exactly one remote
 * path ends with it. The candidate is then checked in reverse through getBestMatch, the same
 * lookup toLocalFile uses, and kept only if it leads back to this same file.
 */
package com.selradex.dlv.location;

import com.selradex.dlv.DlvVm;
import com.selradex.psi.GoFile;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.intellij.execution.wsl.WslPath;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public class DefaultDlvPositionConverter implements DlvPositionConverter {
  @NotNull protected final Project myProject;
  @NotNull protected final @Unmodifiable Set<String> myRemotePaths;

  public DefaultDlvPositionConverter(@NotNull Project project, @NotNull @Unmodifiable Set<String> remotePaths) {
    myProject = project;
    myRemotePaths = remotePaths;
  }

  @Override
  public @Nullable String toRemotePath(@NotNull VirtualFile localFile) {
    String filePath = localFile.getPath();
    if (myRemotePaths.contains(filePath)) {
      DlvVm.LOG.debug("Exact path match for local file " + filePath);
      return filePath;
    }

    // Suffix matching is loose, so the candidate is resolved back to a local file. It is returned
    // only when that reverse lookup picks this exact file. When another copy of the same directory
    // and file name ranks higher, the result is null.
    String remotePath = findRemotePathBySuffix(localFile);
    if (remotePath != null) {
      VirtualFile parent = localFile.getParent();
      if (parent != null) {
        VirtualFile bestMatch = getBestMatch(remotePath, localFile.getName(), parent.getName());
        if (localFile.equals(bestMatch)) {
          return remotePath;
        }
        else if (bestMatch != null) {
          DlvVm.LOG.debug("Several files can be mapped to remote path " + remotePath + ": " + filePath + ", " + bestMatch.getPath());
        }
        else {
          DlvVm.LOG.debug("Cannot check best match for remote path " + remotePath);
        }
      }
    }

    return null;
  }

  @Override
  public @Nullable VirtualFile toLocalFile(@NotNull String remotePath) {
    String fileName = PathUtil.getFileName(remotePath);
    // For "/go/src/app/main.go" this gives fileName "main.go" and parentName "app"; getBestMatch
    // compares only these two names, not the full directory chain.
    String parentName = PathUtil.getFileName(PathUtil.getParentPath(remotePath));
    return getBestMatch(remotePath, fileName, parentName);
  }

  private @Nullable VirtualFile getBestMatch(@NotNull String remotePath, String fileName, String parentName) {
    // The filename index needs a read action. Candidates must share both the file name and the
    // immediate parent directory name, and files with no parent are dropped.
    List<VirtualFile> filesInDir = ReadAction.compute(() -> ContainerUtil.filter(FilenameIndex.getVirtualFilesByName(
      fileName, GlobalSearchScope.allScope(myProject)), it -> it.getParent() != null && parentName.equals(it.getParent().getName())));
    if (filesInDir.size() == 1) {
      return filesInDir.get(0);
    }
    else {
      // Two or more candidates are ranked by StringUtil.difference against the remote path, and
      // the lowest score wins. An empty list gives null.
      return filesInDir
        .stream()
        .min(Comparator.comparingInt(v -> StringUtil.difference(v.getPath(), remotePath)))
        .orElse(null);
    }
  }

  private @Nullable String findRemotePathBySuffix(@NotNull VirtualFile localFile) {
    String filePath = localFile.getPath();
    String importPathSuffix = getPathUsingImportPath(myProject, localFile);
    // The chain is ordered from most to least specific. If the import path is unknown, the suffix
    // is null and this step yields null without matching anything.
    String remotePath = findUniqueRemotePathBySuffix(importPathSuffix);
    if (remotePath != null) {
      DlvVm.LOG.debug("Import path suffix " + importPathSuffix + " matches remote path " + remotePath);
      return remotePath;
    }

    DlvVm.LOG.debug("Cannot find unique remote path by suffix " + importPathSuffix);


    String goPathSuffix = stripGoPathsPrefix(myProject, localFile);
    remotePath = findUniqueRemotePathBySuffix(goPathSuffix);
    if (remotePath != null) {
      DlvVm.LOG.debug("Gopath suffix " + goPathSuffix + " matches remote path " + remotePath);
      return remotePath;
    }

    DlvVm.LOG.debug("Cannot find unique remote path by suffix " + goPathSuffix);


    // Only Windows UNC paths into a WSL distribution parse here. For any other path the WSL step
    // is skipped.
    WslPath wslPath = WslPath.parseWindowsUncPath(filePath);
    if (wslPath != null) {
      remotePath = findUniqueRemotePathBySuffix(wslPath.getLinuxPath());
      if (remotePath != null) {
        DlvVm.LOG.debug("WSL path " + wslPath.getLinuxPath() + " matches remote path " + remotePath);
        return remotePath;
      }
    }

    return null;
  }

  private static @NotNull String stripGoPathsPrefix(@NotNull Project project, @NotNull VirtualFile file) {
    return stripRootPrefix(GoSdkUtil.getSourcesPathsToLookup(project, GoUtil.module(project, file)), file);
  }

  /**
   * Roots are tried in iteration order, and the first one that is a prefix of the file path wins.
   */
  protected static @NotNull String stripRootPrefix(@NotNull Iterable<VirtualFile> roots, @NotNull VirtualFile file) {
    String filePath = file.getPath();
    for (VirtualFile goRootFile : roots) {
      String path = PathUtil.toSystemIndependentName(goRootFile.getPath());
      String fileRelativePath = StringUtil.trimStart(filePath, path);
      // trimStart leaves the string unchanged when the prefix is absent, so a shorter result means
      // the root matched. For root "/home/u/go/src" and file "/home/u/go/src/app/main.go" the
      // result is "/app/main.go". If no root matches, the full path comes back.
      if (fileRelativePath.length() < filePath.length()) {
        return fileRelativePath;
      }
    }
    return filePath;
  }

  private static @Nullable String getPathUsingImportPath(@NotNull Project project, @NotNull VirtualFile file) {
    PsiFile psiFile = ReadAction.compute(() -> PsiManager.getInstance(project).findFile(file));
    if (psiFile instanceof GoFile) {
      String importPath = ReadAction.compute(() -> ((GoFile)psiFile).getImportPath(false));
      if (importPath != null) {
        // An import path "example.com/app" and file "main.go" give the suffix
        // "example.com/app/main.go".
        return importPath + "/" + file.getName();
      }
    }
    return null;
  }

  protected @Nullable String findUniqueRemotePathBySuffix(@Nullable String suffix) {
    // ContainerUtil.getOnlyItem yields null unless exactly one remote path ends with the suffix,
    // so ambiguous suffixes are rejected just like missing ones.
    return suffix != null ? ContainerUtil.getOnlyItem(ContainerUtil.filter(myRemotePaths, it -> it.endsWith(suffix))) : null;
  }
}
