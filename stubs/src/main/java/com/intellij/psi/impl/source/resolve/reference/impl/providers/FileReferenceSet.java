// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The references of a slash-separated path inside an element, one per path segment. */
public class FileReferenceSet {
  /**
   * The first numbered line of this file takes no comment.
   */
  private final String pathString;
  private final PsiElement element;
  private final int startInElement;
  private FileReference[] references;

  public FileReferenceSet(String pathString, PsiElement element, int startInElement) {
    this.pathString = pathString;
    this.element = element;
    this.startInElement = startInElement;
  }

  public PsiElement getElement() {
    return element;
  }

  public String getPathString() {
    return pathString;
  }

  public int getStartInElement() {
    return startInElement;
  }

  /** Where the first segment is looked up: the directory of the element's file. */
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    PsiFile file = element.getContainingFile();
    PsiDirectory dir = file != null ? file.getOriginalFile().getContainingDirectory() : null;
    return dir != null ? List.of(dir) : List.of();
  }

  /**
   * Recomputes the contexts on every call, while the platform's set computes them once and keeps
   * them.
   */
  public Collection<PsiFileSystemItem> getDefaultContexts() {
    return computeDefaultContexts();
  }

  public FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text);
  }

  public FileReference[] getAllReferences() {
    if (references == null) {
      List<FileReference> result = new ArrayList<>();
      // A leading slash is only skipped, so an absolute path is still resolved from the file's own
      // directory, unlike the platform, which looks it up from root locations.
      int start = pathString.startsWith("/") ? 1 : 0;
      while (start <= pathString.length()) {
        int end = pathString.indexOf('/', start);
        if (end < 0) end = pathString.length();
        if (end > start || end == pathString.length() && !result.isEmpty()) {
          result.add(createFileReference(new TextRange(startInElement + start, startInElement + end), result.size(),
                                         pathString.substring(start, end)));
        }
        start = end + 1;
      }
      references = result.toArray(new FileReference[0]);
    }
    return references;
  }

}
