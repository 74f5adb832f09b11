// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/** A class name in code; its type is the class. */
public class ClassReferenceImpl extends PhpReferenceImpl implements ClassReference {
  public ClassReferenceImpl(String name) {
    super(PhpElementTypes.CLASS_REFERENCE);
    add(new LeafPsiElement(PhpTokenTypes.IDENTIFIER, name));
  }

  @Override
  public Collection<String> getSignatureParts() {
    return List.of(PhpTypeSignatureKey.CLASS.sign(getFQN()));
  }

  @Override
  protected PhpType getOwnType() {
    return PhpType.from(getFQN());
  }

  /** The class names a variable used as a class may hold; the stand-in follows no assignments, so none. */
  public static Collection<String> inferDynamicClassReferenceFQNs(Variable variable) {
    return Set.of();
  }
}
