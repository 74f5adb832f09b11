// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Processor;
import com.selradex.psi.GoFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A Go package: the Go files of one directory with the same package name. */
public final class GoPackage {
  private final List<GoFile> files;

  private GoPackage(List<GoFile> files) {
    this.files = files;
  }

  /** The package of [file]; null for a file that is no Go file. */
  public static GoPackage of(PsiFile file) {
    if (!(file instanceof GoFile goFile)) return null;
    List<GoFile> files = new ArrayList<>();
    VirtualFile virtualFile = file.getVirtualFile();
    VirtualFile dir = virtualFile == null ? null : virtualFile.getParent();
    if (dir == null) return new GoPackage(List.of(goFile));
    for (VirtualFile child : dir.getChildren()) {
      if (!"go".equals(child.getExtension())) continue;
      PsiFile psi = child.equals(virtualFile) ? file : PsiManager.getInstance(file.getProject()).findFile(child);
      if (psi instanceof GoFile other && Objects.equals(other.getPackageName(), goFile.getPackageName())) files.add(other);
    }
    return new GoPackage(files);
  }

  /** The directories the package's files lie in. */
  public List<VirtualFile> getDirectories() {
    List<VirtualFile> directories = new ArrayList<>();
    for (GoFile file : files) {
      VirtualFile virtualFile = file.getVirtualFile();
      VirtualFile dir = virtualFile == null ? null : virtualFile.getParent();
      if (dir != null && !directories.contains(dir)) directories.add(dir);
    }
    return directories;
  }

  /** Feeds the files to [processor] until it returns false; returns false then, else true. */
  public boolean processFiles(Processor<? super PsiFile> processor) {
    for (GoFile file : files) {
      if (!processor.process(file)) return false;
    }
    return true;
  }

  /** The package [name] made of the Go files of [directory]; null when it holds none. */
  public static GoPackage in(com.intellij.psi.PsiDirectory directory, String name) {
    List<GoFile> result = new ArrayList<>();
    for (VirtualFile child : directory.getVirtualFile().getChildren()) {
      if (!"go".equals(child.getExtension())) continue;
      PsiFile psi = PsiManager.getInstance(directory.getProject()).findFile(child);
      if (psi instanceof GoFile file && Objects.equals(file.getPackageName(), name)) result.add(file);
    }
    return result.isEmpty() ? null : new GoPackage(result);
  }

  /** The import path of the package's files. */
  public String getImportPath(boolean withVendoring) {
    return files.isEmpty() ? null : files.get(0).getImportPath(withVendoring);
  }
}
