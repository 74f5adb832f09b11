// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

/** A send statement: ch <- v. */
public interface GoSendStatement extends GoStatement {
}
