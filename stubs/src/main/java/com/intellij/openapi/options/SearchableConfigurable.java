// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.options;

/** A settings page that settings search and navigation find by its id. */
public interface SearchableConfigurable extends ConfigurableWithId {
  default String getHelpTopic() {
    return null;
  }
}
