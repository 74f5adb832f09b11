// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** The part before the dot of a qualified name: pkg in pkg.T. */
public interface GoQualifier extends GoCompositeElement {
}
