// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
  public static final String UNKNOWN = "unknown";
}
