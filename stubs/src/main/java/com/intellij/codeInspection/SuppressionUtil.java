// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import java.util.regex.Pattern;

/** The `// noinspection Id1, Id2` comments that switch inspections off. */
public final class SuppressionUtil {
  /** The id list of a line comment `// noinspection …`, as group 1. */
  public static final Pattern SUPPRESS_IN_LINE_COMMENT_PATTERN =
    Pattern.compile("//\\s*noinspection\\s+([\\w.-]+(?:\\s*,\\s*[\\w.-]+)*)");

  private SuppressionUtil() {
  }

  /** Whether the comma-separated [inspectionsList] names the tool, or ALL. */
  public static boolean isInspectionToolIdMentioned(String inspectionsList, String inspectionToolID) {
    for (String id : inspectionsList.split("[,\\s]+")) {
      if (id.equals(inspectionToolID) || id.equals("ALL")) return true;
    }
    return false;
  }
}
