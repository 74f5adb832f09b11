// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** A for statement. */
public interface GoForStatement extends GoStatement {
}
