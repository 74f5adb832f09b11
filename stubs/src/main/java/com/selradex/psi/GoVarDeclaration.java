// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** A var declaration statement. */
public interface GoVarDeclaration extends GoStatement, GoVarOrConstDeclaration {
}
