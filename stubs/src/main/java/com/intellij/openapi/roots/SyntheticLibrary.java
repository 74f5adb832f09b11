// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import java.util.Collection;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** A library the project indexes that no module declares: source roots, minus excluded roots and excluded files. */
public abstract class SyntheticLibrary {
  /** Decides whether a file or directory under the library's roots is left out. */
  public interface ExcludeFileCondition {
    boolean shouldExclude(boolean isDir, String filename, BooleanSupplier isRoot, BooleanSupplier isStrictRootChild,
                          BooleanSupplier hasParentNotGrandparent);
  }

  private final String comparisonId;
  private final ExcludeFileCondition excludeFileCondition;

  protected SyntheticLibrary(String comparisonId, ExcludeFileCondition excludeFileCondition) {
    this.comparisonId = comparisonId;
    this.excludeFileCondition = excludeFileCondition;
  }

  public abstract Collection<VirtualFile> getSourceRoots();

  public Set<VirtualFile> getExcludedRoots() {
    return Set.of();
  }

  public final ExcludeFileCondition getUnitedExcludeCondition() {
    return excludeFileCondition;
  }

  public String getComparisonId() {
    return comparisonId;
  }
}
