// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.project;

/** Thrown when an index is asked for while indexes are being built. */
public class IndexNotReadyException extends RuntimeException {
}
