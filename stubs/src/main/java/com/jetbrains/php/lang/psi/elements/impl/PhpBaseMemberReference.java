// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.resolve.PhpMemberResolveResult;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.*;
import java.util.function.Function;

/** A reference to a member of the classes of its receiver. */
public abstract class PhpBaseMemberReference extends PhpReferenceImpl implements MemberReference {
  protected PhpBaseMemberReference(ASTNode node) {
    super(node);
  }

  /** The first expression child: what stands before "->" or "::". */
  @Override
  public PhpExpression getClassReference() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpExpression expression) return expression;
      if (child instanceof ParameterList) return null;
    }
    return null;
  }

  /** The members of the name that the class (with its supers, unless localOnly) holds. */
  public abstract Set<? extends PhpNamedElement> resolveMember(PhpClass klass, boolean localOnly);

  public abstract Set<? extends PhpNamedElement> resolveMemberWithGenerics(PhpClass klass, boolean localOnly, String genericInstantiationType);

  public Collection<? extends PhpNamedElement> resolveGlobal(Function<PhpExpression, PhpType> classReferenceTypeProvider) {
    return resolveGlobalDescriptors(classReferenceTypeProvider).stream().map(r -> (PhpNamedElement)r.getElement()).toList();
  }

  /** The members in the classes of the receiver's type, and in their subclasses when resolveInSubclasses asks for it. */
  protected Collection<PhpMemberResolveResult> resolveGlobalDescriptors(Function<PhpExpression, PhpType> classReferenceTypeProvider) {
    PhpExpression classReference = getClassReference();
    if (classReference == null) return List.of();
    PhpIndex index = PhpIndex.getInstance(getProject());
    Set<PhpNamedElement> found = new LinkedHashSet<>();
    Set<String> types = classReferenceTypeProvider.apply(classReference).getTypes();
    for (String fqn : types) {
      for (PhpClass aClass : index.getAnyByFQN(fqn)) found.addAll(resolveMemberWithGenerics(aClass, false, null));
    }
    List<PhpMemberResolveResult> result = new ArrayList<>();
    found.forEach(e -> result.add(new PhpMemberResolveResult(e, false)));
    if (resolveInSubclasses(found)) {
      for (String fqn : types) {
        for (PhpClass subclass : index.getAllSubclasses(fqn)) {
          for (PhpNamedElement member : resolveMember(subclass, true)) {
            if (found.add(member)) result.add(new PhpMemberResolveResult(member, true));
          }
        }
      }
    }
    return result;
  }

  /** Whether subclasses of the receiver's classes are searched too. */
  protected boolean resolveInSubclasses(Set<PhpNamedElement> result) {
    return result.isEmpty();
  }

  @Override
  protected ResolveResult[] multiResolve(PhpReference expression, boolean incompleteCode) {
    return expression.resolveGlobal(incompleteCode).stream().map(e -> new PhpMemberResolveResult(e, false)).toArray(ResolveResult[]::new);
  }
}
