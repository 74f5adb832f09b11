// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.PsiElementBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** One segment of a path: resolves in the folders the segments before it resolve to. */
public class FileReference implements PsiReference {
  private final FileReferenceSet fileReferenceSet;
  private final TextRange range;
  private final int index;
  private final String text;

  public FileReference(FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    this.fileReferenceSet = fileReferenceSet;
    this.range = range;
    this.index = index;
    this.text = text;
  }

  public FileReferenceSet getFileReferenceSet() {
    return fileReferenceSet;
  }

  public int getIndex() {
    return index;
  }

  public String getText() {
    return text;
  }

  @Override
  public PsiElement getElement() {
    return fileReferenceSet.getElement();
  }

  @Override
  public TextRange getRangeInElement() {
    return range;
  }

  /** The folders this segment is looked up in. */
  public Collection<PsiFileSystemItem> getContexts() {
    if (index == 0) return fileReferenceSet.getDefaultContexts();
    PsiElement previous = fileReferenceSet.getAllReferences()[index - 1].resolve();
    return previous instanceof PsiFileSystemItem item && item.isDirectory() ? List.of(item) : List.of();
  }

  @Override
  public PsiFileSystemItem resolve() {
    for (PsiFileSystemItem context : getContexts()) {
      VirtualFile dir = context.getVirtualFile();
      VirtualFile file = dir == null ? null : text.equals(".") ? dir : text.equals("..") ? dir.getParent() : dir.findChild(text);
      if (file == null) continue;
      PsiManager manager = context.getManager();
      return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
    }
    return null;
  }

  /** The files and folders of the contexts. */
  @Override
  public Object[] getVariants() {
    List<Object> result = new ArrayList<>();
    for (PsiFileSystemItem context : getContexts()) {
      VirtualFile dir = context.getVirtualFile();
      if (dir == null) continue;
      for (VirtualFile child : dir.getChildren()) {
        result.add(child.isDirectory() ? context.getManager().findDirectory(child) : context.getManager().findFile(child));
      }
    }
    return result.toArray();
  }

  /** Points the path at the target: its path below the first default context that holds it. */
  @Override
  public PsiElement bindToElement(PsiElement element) {
    VirtualFile target = element instanceof PsiFileSystemItem item ? item.getVirtualFile() : null;
    if (target == null) return getElement();
    for (PsiFileSystemItem context : fileReferenceSet.getDefaultContexts()) {
      String path = context.getVirtualFile() == null ? null : VfsUtilCore.getRelativePath(target, context.getVirtualFile(), '/');
      if (path != null) return rename(path);
    }
    return getElement();
  }

  /** Puts the new path in place of the whole path of the set. */
  protected PsiElement rename(String newPath) {
    PsiElement element = getElement();
    String elementText = element.getText();
    int start = fileReferenceSet.getStartInElement();
    String newText = elementText.substring(0, start) + newPath + elementText.substring(start + fileReferenceSet.getPathString().length());
    ((PsiElementBase)element).setLeafText(newText);
    return element;
  }

  @Override
  public String toString() {
    return "FileReference(" + text + ")";
  }
}
