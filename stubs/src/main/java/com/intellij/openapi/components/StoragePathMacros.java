// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.components;

/** Names of the host's storage files. */
public final class StoragePathMacros {
  /** The application's storage that is not shared between machines. */
  public static final String NON_ROAMABLE_FILE = "other.xml";

  private StoragePathMacros() {
  }
}
