// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.options;

import java.util.List;

/** The options of an inspection: controls bound to its fields by name. */
public record OptPane(List<OptComponent> components) {
  public static final OptPane EMPTY = new OptPane(List.of());

  public static OptPane pane(OptComponent... components) {
    return new OptPane(List.of(components));
  }

  public static OptNumber number(String bindId, String label, int minValue, int maxValue) {
    return new OptNumber(bindId, label, minValue, maxValue);
  }

  public static OptCheckbox checkbox(String bindId, String label) {
    return new OptCheckbox(bindId, label);
  }

  /** A control of the pane. */
  public interface OptComponent {
  }

  public record OptNumber(String bindId, String label, int minValue, int maxValue) implements OptComponent {
  }

  public record OptCheckbox(String bindId, String label) implements OptComponent {
  }
}
