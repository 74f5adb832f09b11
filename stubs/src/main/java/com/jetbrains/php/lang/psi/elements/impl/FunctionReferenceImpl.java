// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A call of a function by name: the name, then the argument list. */
public class FunctionReferenceImpl extends PhpReferenceImpl implements FunctionReference {
  public FunctionReferenceImpl(String name, ParameterListImpl arguments) {
    super(PhpElementTypes.FUNCTION_CALL);
    add(new LeafPsiElement(PhpTokenTypes.IDENTIFIER, name), arguments);
  }

  @Override
  public PsiElement[] getParameters() {
    ParameterList list = getParameterList();
    return list != null ? list.getParameters() : PsiElement.EMPTY_ARRAY;
  }

  @Override
  public Collection<String> getSignatureParts() {
    return List.of(PhpTypeSignatureKey.FUNCTION.sign(getFQN()));
  }

  /** The targets other than the function the reference sits in. */
  public static Collection<PhpNamedElement> getNonRecursiveTargets(PhpReference reference, Collection<? extends PhpNamedElement> targets) {
    List<PhpNamedElement> result = new ArrayList<>();
    for (PhpNamedElement target : targets) {
      if (!com.intellij.psi.util.PsiTreeUtil.isAncestor(target, reference, true)) result.add(target);
    }
    return result;
  }

  /** The declared types of the targets that call themselves. */
  public static PhpType getTypeFromRecursiveTargets(Collection<? extends PhpNamedElement> targets, Collection<PhpNamedElement> nonRecursive) {
    PhpType type = new PhpType();
    for (PhpNamedElement target : targets) {
      if (!nonRecursive.contains(target) && target instanceof com.jetbrains.php.lang.psi.elements.Function function) type.add(function.getDeclaredType());
    }
    return type;
  }
}
