// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

public interface GoTypeParamDefinition extends GoNamedElement {
  /** The type this type parameter stands for, with the type of its constraint. */
  default GoTypeParameter getTypeParameter() {
    return new com.selradex.psi.impl.GoLightType.LightTypeParameter(this);
  }
}
