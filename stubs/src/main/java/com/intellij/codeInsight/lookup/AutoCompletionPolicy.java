// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.lookup;

public enum AutoCompletionPolicy {
  SETTINGS_DEPENDENT, NEVER_AUTOCOMPLETE, ALWAYS_AUTOCOMPLETE, GIVE_CHANCE_TO_OVERWRITE
}
