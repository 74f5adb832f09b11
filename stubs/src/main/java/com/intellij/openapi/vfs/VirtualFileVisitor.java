// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

/** Visits a file tree; [visitFileEx] tells whether to go into a folder. */
public abstract class VirtualFileVisitor<T> {
  /** An option of the walk. */
  public static final class Option {
    private final boolean followSymlinks;

    private Option(boolean followSymlinks) {
      this.followSymlinks = followSymlinks;
    }
  }

  public static final Option NO_FOLLOW_SYMLINKS = new Option(false);

  /** What to do after a file: go on (into a folder's children) or skip the folder's children. */
  public static final class Result {
    private final boolean skipChildren;

    private Result(boolean skipChildren) {
      this.skipChildren = skipChildren;
    }

    public boolean skipChildren() {
      return skipChildren;
    }
  }

  public static final Result CONTINUE = new Result(false);
  public static final Result SKIP_CHILDREN = new Result(true);

  private final boolean followSymlinks;

  protected VirtualFileVisitor(Option... options) {
    boolean follow = true;
    for (Option option : options) follow &= option.followSymlinks;
    followSymlinks = follow;
  }

  public boolean visitFile(VirtualFile file) {
    return true;
  }

  public Result visitFileEx(VirtualFile file) {
    return visitFile(file) ? CONTINUE : SKIP_CHILDREN;
  }

  boolean followsSymlinks() {
    return followSymlinks;
  }
}
