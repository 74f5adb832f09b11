// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.List;

/** A variable "$name"; its type is the declared one it is given (no assignments are followed). */
public class VariableImpl extends PhpReferenceImpl implements Variable {
  private final PhpType declaredType;

  public VariableImpl(String name, PhpType declaredType) {
    super(PhpElementTypes.VARIABLE);
    add(new LeafPsiElement(PhpTokenTypes.IDENTIFIER, "$" + name));
    this.declaredType = declaredType;
  }

  @Override
  public String getName() {
    String text = super.getName();
    return text != null && text.startsWith("$") ? text.substring(1) : text;
  }

  @Override
  public String getFQN() {
    return getName();
  }

  @Override
  public Collection<String> getSignatureParts() {
    return List.copyOf(declaredType.getTypesWithParametrisedParts());
  }
}
