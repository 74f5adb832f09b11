// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** A go statement: go f(). */
public interface GoGoStatement extends GoStatement {
}
