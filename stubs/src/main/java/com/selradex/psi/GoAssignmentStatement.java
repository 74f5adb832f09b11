// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** An assignment: a = b, a += b. */
public interface GoAssignmentStatement extends GoStatement {
}
