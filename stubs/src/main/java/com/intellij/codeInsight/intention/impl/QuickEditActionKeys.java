// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.intention.impl;

import com.intellij.openapi.util.Key;

public final class QuickEditActionKeys {
  /** Put on an injection host: false turns off editing the injected fragment in its own editor. */
  public static final Key<Boolean> EDIT_ACTION_AVAILABLE = Key.create("QUICK_EDIT_ACTION_AVAILABLE");

  private QuickEditActionKeys() {
  }
}
