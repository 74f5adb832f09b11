// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.ArrayList;
import java.util.List;

/** The arguments of a call: its PHP element children; tokens and names of named arguments lie between them. */
public class ParameterListImpl extends PhpPsiElementImpl implements ParameterList {
  public ParameterListImpl() {
    super(PhpElementTypes.PARAMETER_LIST);
  }

  @Override
  public PsiElement[] getParameters() {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpPsiElement) result.add(child);
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  /** The name of a named argument "name: value": the identifier before the colon; null for a positional one. */
  public static PsiElement getNameIdentifier(PsiElement argument) {
    PsiElement previous = skipWhiteSpaceBack(argument == null ? null : argument.getPrevSibling());
    if (previous == null || !":".equals(previous.getText())) return null;
    PsiElement name = skipWhiteSpaceBack(previous.getPrevSibling());
    return PhpPsiUtil.isOfType(name, PhpTokenTypes.IDENTIFIER) ? name : null;
  }

  private static PsiElement skipWhiteSpaceBack(PsiElement element) {
    while (element instanceof PsiWhiteSpace) element = element.getPrevSibling();
    return element;
  }
}
