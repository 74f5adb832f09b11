// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.tree;

/** The kind of a node of a syntax tree; identity is the kind. */
public class IElementType {
  private final String debugName;

  public IElementType(String debugName) {
    this.debugName = debugName;
  }

  private com.intellij.lang.Language language;

  /** A kind of node of [language]'s trees. */
  public IElementType(String debugName, com.intellij.lang.Language language) {
    this(debugName);
    this.language = language;
  }

  public com.intellij.lang.Language getLanguage() {
    return language != null ? language : com.intellij.lang.Language.ANY;
  }

  public String getDebugName() {
    return debugName;
  }

  @Override
  public String toString() {
    return debugName;
  }
}
