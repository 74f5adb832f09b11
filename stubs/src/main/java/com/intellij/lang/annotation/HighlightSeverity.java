// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.annotation;

public class HighlightSeverity implements Comparable<HighlightSeverity> {
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
  public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK WARNING", 200);
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

  public final String myName;
  public final int myVal;

  public HighlightSeverity(String name, int value) {
    myName = name;
    myVal = value;
  }

  private java.util.function.Supplier<String> displayName;

  /** A severity with its display names (plain, capitalized, and the problem-count message). */
  public HighlightSeverity(String name, int value, java.util.function.Supplier<String> displayName,
                           java.util.function.Supplier<String> capitalizedName, java.util.function.Supplier<String> countMessage) {
    // The capitalized-name and count-message suppliers are dropped, so only the display name is
    // kept, whereas the platform keeps all three for its getters.
    this(name, value);
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName != null ? displayName.get() : myName;
  }

  public String getName() {
    return myName;
  }

  @Override
  public int compareTo(HighlightSeverity other) {
    return Integer.compare(myVal, other.myVal);
  }

  @Override
  public String toString() {
    return myName;
  }
}
