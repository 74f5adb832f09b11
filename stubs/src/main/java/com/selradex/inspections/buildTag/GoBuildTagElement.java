// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.inspections.buildTag;

/** A node of a parsed build constraint expression. */
public interface GoBuildTagElement extends GoBuildElement {
}
