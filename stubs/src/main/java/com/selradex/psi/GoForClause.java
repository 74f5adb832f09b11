// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** The init; condition; post clause of a for statement. */
public interface GoForClause extends GoCompositeElement {
}
