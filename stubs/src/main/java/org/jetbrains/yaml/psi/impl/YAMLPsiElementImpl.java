// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.psi.YAMLPsiElement;

/** A YAML element of a tree built by {@link YAMLTreeBuilder}; a leaf holds tokens (keys, punctuation, spaces, comments). */
public class YAMLPsiElementImpl extends PsiElementBase implements YAMLPsiElement {
  public YAMLPsiElementImpl() {
  }

  public YAMLPsiElementImpl(String leafText) {
    super(leafText);
  }

  private static final IElementType YAML_ELEMENT = new IElementType("YAML_ELEMENT");
  private final ASTNode node = new ASTNode() {
    @Override
    public IElementType getElementType() {
      return YAML_ELEMENT;
    }

    @Override
    public PsiElement getPsi() {
      return YAMLPsiElementImpl.this;
    }
  };

  /** A node that stands for this element (the tree is built from PSI, so each element is its own node). */
  @Override
  public ASTNode getNode() {
    return node;
  }

  @Override
  public Language getLanguage() {
    return YAMLLanguage.INSTANCE;
  }
}
