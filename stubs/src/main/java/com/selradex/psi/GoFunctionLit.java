// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** A function literal: {@code func(...) {...}}. */
public interface GoFunctionLit extends GoExpression {
}
