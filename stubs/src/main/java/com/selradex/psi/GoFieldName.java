// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.PsiMultiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.GoTypes;
import com.selradex.psi.impl.GoPsiImplUtil;

import java.util.ArrayList;
import java.util.List;

/** The field name a key of a struct literal is. */
public interface GoFieldName extends GoCompositeElement {
  default PsiElement getIdentifier() {
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNode() != null && c.getNode().getElementType() == GoTypes.IDENTIFIER) return c;
    }
    return null;
  }

  /** The fields of the literal's struct of this name: its own, else promoted ones of embedded structs (breadth first). */
  @Override
  default PsiReference getReference() {
    GoFieldName self = this;
    PsiElement identifier = getIdentifier();
    if (identifier == null) return null;
    PsiReference field = new PsiReference() {
      @Override
      public PsiElement getElement() {
        return self;
      }

      @Override
      public TextRange getRangeInElement() {
        return TextRange.from(identifier.getStartOffsetInParent(), identifier.getTextLength());
      }

      @Override
      public PsiElement resolve() {
        GoLiteralValue literal = PsiTreeUtil.getParentOfType(self, GoLiteralValue.class);
        GoType type = literal == null ? null : GoPsiImplUtil.getUnwrappedTypeOfLiteralValue(literal);
        List<GoStructType> level = new ArrayList<>();
        if (type instanceof GoStructType struct) level.add(struct);
        // Embedded structs are searched at most 10 levels deep, and the first matching field at
        // the shallowest level is returned, so two same-named fields at one depth do not make the
        // name ambiguous here, unlike Go's selector rule.
        for (int depth = 0; depth < 10 && !level.isEmpty(); depth++) {
          List<GoStructType> next = new ArrayList<>();
          for (GoStructType struct : level) {
            for (GoNamedElement definition : struct.getFieldDefinitions()) {
              if (identifier.getText().equals(definition.getName())) return definition;
              if (definition instanceof GoAnonymousFieldDefinition embedded && embedded.getType() != null &&
                  embedded.getType().getUnderlyingType(self) instanceof GoStructType inner) {
                next.add(inner);
              }
            }
          }
          level = next;
        }
        return null;
      }
    };
    return new PsiMultiReference(new PsiReference[]{field}, this);
  }
}
