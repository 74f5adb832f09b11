// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
  public static final String UNKNOWN = "unknown";

  /** The place of a popup opened from [place]. */
  public static String getPopupPlace(String place) {
    return "popup@" + place;
  }
}
