// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

public enum ThreeState {
  YES, NO, UNSURE
}
