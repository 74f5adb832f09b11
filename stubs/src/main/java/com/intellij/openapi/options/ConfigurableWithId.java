// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.options;

/** A settings page known by an id. */
public interface ConfigurableWithId extends Configurable {
  String getId();
}
