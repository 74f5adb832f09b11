// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

public interface GoFunctionLit extends GoExpression, GoSignatureOwner {
}
