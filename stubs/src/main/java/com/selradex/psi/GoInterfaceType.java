// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoInterfaceType extends GoType {
  /** The types the interface admits: the union terms of its constraint elements, all types when it has none. */
  default com.selradex.psi.impl.generics.GoTypeSet computeTypeSet(com.intellij.psi.ResolveState state) {
    List<com.selradex.psi.impl.generics.GoAbstractConstraintTerm> terms = new java.util.ArrayList<>();
    List<GoConstraintElem> elems = PsiTreeUtil.getChildrenOfTypeAsList(this, GoConstraintElem.class);
    if (elems.isEmpty()) return com.selradex.psi.impl.generics.GoTypeSet.All.INSTANCE;
    for (GoConstraintTerm term : elems.get(0).getConstraintTermList()) {
      terms.add(new com.selradex.psi.impl.generics.GoAbstractConstraintTerm(term.getType(), term.hasTilde()));
    }
    return com.selradex.psi.impl.generics.GoTypeSet.Terms.of(terms);
  }

  /** The types the interface embeds: references outside its method signatures. */
  default List<GoTypeReferenceExpression> getBaseTypesReferences() {
    List<GoTypeReferenceExpression> result = new java.util.ArrayList<>();
    for (GoTypeReferenceExpression reference : PsiTreeUtil.findChildrenOfType(this, GoTypeReferenceExpression.class)) {
      if (reference.getParent() instanceof GoTypeReferenceExpression) continue;
      if (PsiTreeUtil.getParentOfType(reference, GoSignature.class, true, GoInterfaceType.class) != null) continue;
      if (PsiTreeUtil.getParentOfType(reference, GoInterfaceType.class) == this) result.add(reference);
    }
    return result;
  }
}
