// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

public interface GoFieldDefinition extends GoNamedElement {
  /** The type written in the field's declaration. */
  @Override
  default GoType getGoType(com.intellij.psi.ResolveState context) {
    return getParent() instanceof GoFieldDeclaration declaration ? declaration.getType() : null;
  }

}
