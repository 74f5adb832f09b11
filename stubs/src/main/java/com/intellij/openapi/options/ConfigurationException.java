// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.options;

/** Settings that can't be applied. */
public class ConfigurationException extends Exception {
  public ConfigurationException(String message) {
    super(message);
  }
}
