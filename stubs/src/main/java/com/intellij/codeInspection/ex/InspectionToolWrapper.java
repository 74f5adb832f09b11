// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import java.util.function.Supplier;

/** A registered inspection, created when first asked for. */
public class InspectionToolWrapper<T, E> {
  private final String shortName;
  private final Supplier<T> factory;
  private T tool;
  private String displayName;
  private String language;

  public InspectionToolWrapper(String shortName, Supplier<T> factory) {
    this.shortName = shortName;
    this.factory = factory;
  }

  public InspectionToolWrapper(String shortName, Supplier<T> factory, String displayName, String language) {
    this(shortName, factory);
    this.displayName = displayName;
    this.language = language;
  }

  public String getDisplayName() {
    return displayName != null ? displayName : shortName;
  }

  /** The language id the inspection is registered for; null for any. */
  public String getLanguage() {
    return language;
  }

  /** The HTML description from inspectionDescriptions/SHORT_NAME.html beside the tool's class; null when there is none. */
  public String loadDescription() {
    Object t = getTool();
    try (java.io.InputStream in = t.getClass().getClassLoader().getResourceAsStream("inspectionDescriptions/" + shortName + ".html")) {
      return in == null ? null : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
    catch (java.io.IOException e) {
      return null;
    }
  }

  public String getShortName() {
    return shortName;
  }

  public synchronized T getTool() {
    if (tool == null) tool = factory.get();
    return tool;
  }
}
