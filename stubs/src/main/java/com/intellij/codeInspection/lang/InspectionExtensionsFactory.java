// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.lang;

/** Registered as {@code codeInspection.InspectionExtension}: creates a plug-in's extension of each global inspection run. */
public abstract class InspectionExtensionsFactory {
  public abstract GlobalInspectionContextExtension<?> createGlobalInspectionContextExtension();
}
