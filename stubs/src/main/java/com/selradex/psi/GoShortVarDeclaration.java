// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** A short variable declaration: a, b := f(). */
public interface GoShortVarDeclaration extends GoStatement {
}
