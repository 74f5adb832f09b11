// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij;

/** The platform's common UI texts. */
public final class CommonBundle {
  private CommonBundle() {
  }

  public static String getErrorTitle() {
    return "Error";
  }
}
