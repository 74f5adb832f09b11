// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.modcommand;

/** How an action is shown: its name. */
public record Presentation(String name) {
  public static Presentation of(String name) {
    return new Presentation(name);
  }
}
