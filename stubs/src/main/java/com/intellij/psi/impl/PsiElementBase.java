// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.*;

import java.util.ArrayList;
import java.util.List;

/**
 * A PSI element of a tree built in code: a leaf holds its text, a composite the concatenation of its children.
 */
public abstract class PsiElementBase extends UserDataHolderBase implements PsiElement {
  private PsiElementBase parent;
  private final List<PsiElementBase> children = new ArrayList<>();
  private String leafText;

  protected PsiElementBase() {
  }

  protected PsiElementBase(String leafText) {
    this.leafText = leafText;
  }

  /** Appends the children in order; returns this element. */
  public PsiElementBase add(PsiElementBase... newChildren) {
    for (PsiElementBase child : newChildren) {
      child.parent = this;
      children.add(child);
    }
    return this;
  }

  /** Appends the child; returns this element, as {@link #add(PsiElementBase...)} does. */
  @Override
  public PsiElementBase add(PsiElement element) {
    return add(new PsiElementBase[]{(PsiElementBase)element});
  }

  public void setLeafText(String text) {
    leafText = text;
  }

  /**
   * An element outside any file gives null here, where the platform's PsiElementBase throws
   * PsiInvalidElementAccessException once no manager is found.
   */
  @Override
  public Project getProject() {
    PsiFile file = getContainingFile();
    return file == null || file == this ? null : file.getProject();
  }

  @Override
  public Language getLanguage() {
    return parent == null ? Language.ANY : parent.getLanguage();
  }

  @Override
  public PsiManager getManager() {
    Project project = getProject();
    return project == null ? null : PsiManager.getInstance(project);
  }

  @Override
  public PsiElement getParent() {
    return parent;
  }

  @Override
  public PsiElement[] getChildren() {
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public PsiElement getFirstChild() {
    return children.isEmpty() ? null : children.get(0);
  }

  @Override
  public PsiElement getLastChild() {
    return children.isEmpty() ? null : children.get(children.size() - 1);
  }

  @Override
  public PsiElement getNextSibling() {
    if (parent == null) return null;
    int i = parent.children.indexOf(this);
    return i + 1 < parent.children.size() ? parent.children.get(i + 1) : null;
  }

  @Override
  public PsiElement getPrevSibling() {
    if (parent == null) return null;
    int i = parent.children.indexOf(this);
    return i > 0 ? parent.children.get(i - 1) : null;
  }

  @Override
  public PsiFile getContainingFile() {
    PsiElement e = this;
    while (e != null && !(e instanceof PsiFile)) e = e.getParent();
    return (PsiFile)e;
  }

  @Override
  public TextRange getTextRange() {
    int start = parent == null ? 0 : parent.getTextRange().getStartOffset() + getStartOffsetInParent();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public int getStartOffsetInParent() {
    if (parent == null) return 0;
    int offset = 0;
    for (PsiElementBase sibling : parent.children) {
      if (sibling == this) break;
      offset += sibling.getTextLength();
    }
    return offset;
  }

  @Override
  public int getTextLength() {
    return getText().length();
  }

  @Override
  public int getTextOffset() {
    return getTextRange().getStartOffset();
  }

  @Override
  public String getText() {
    if (leafText != null || children.isEmpty()) return leafText == null ? "" : leafText;
    StringBuilder sb = new StringBuilder();
    for (PsiElementBase child : children) sb.append(child.getText());
    return sb.toString();
  }

  /** The deepest element at the offset, counted from this element's start. */
  @Override
  public PsiElement findElementAt(int offset) {
    if (offset < 0 || offset >= getTextLength()) return null;
    int start = 0;
    for (PsiElementBase child : children) {
      int length = child.getTextLength();
      if (offset < start + length) return child.findElementAt(offset - start);
      start += length;
    }
    return this;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  /**
   * Deleting, inserting and replacing change this in-memory tree here; the platform's
   * PsiElementBase throws IncorrectOperationException for them and leaves editing to its
   * subclasses.
   */
  @Override
  public void delete() {
    if (parent != null) parent.children.remove(this);
    parent = null;
  }

  /** Inserts [element] after [anchor] (first when the anchor is null); returns it. */
  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) {
    PsiElementBase child = (PsiElementBase)element;
    children.add(anchor == null ? 0 : children.indexOf(anchor) + 1, child);
    child.parent = this;
    return child;
  }

  /** Inserts [element] before [anchor] (last when the anchor is null); returns it. */
  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    PsiElementBase child = (PsiElementBase)element;
    children.add(anchor == null ? children.size() : children.indexOf(anchor), child);
    child.parent = this;
    return child;
  }

  /**
   * No write action is checked, and no tree-change event or modification count follows, unlike a
   * PSI edit in the platform.
   */
  @Override
  public PsiElement replace(PsiElement newElement) {
    PsiElementBase replacement = (PsiElementBase)newElement;
    int i = parent.children.indexOf(this);
    parent.children.set(i, replacement);
    replacement.parent = parent;
    parent = null;
    return replacement;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getText() + ")";
  }
}
