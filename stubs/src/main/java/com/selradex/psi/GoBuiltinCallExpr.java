// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** A call of a built-in function: {@code new(T)}, {@code make(...)}, {@code append(...)}. */
public interface GoBuiltinCallExpr extends GoExpression {
}
