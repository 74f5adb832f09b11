// Stand-in for the Go plug-in's inspection suppression: only the members this project calls.
package com.selradex.inspections.suppression;

import java.util.regex.Pattern;

/** Switches Go inspections off by directive-style comments. */
public final class GoInspectionSuppressor {
  /** The id list of a directive-style line comment `//tool:noinspection Id1, Id2`, as group 1. */
  public static final Pattern GO_SUPPRESS_IN_LINE_COMMENT_PATTERN =
    Pattern.compile("//[a-z]+:noinspection\\s+([\\w.-]+(?:\\s*,\\s*[\\w.-]+)*)");

  private GoInspectionSuppressor() {
  }
}
