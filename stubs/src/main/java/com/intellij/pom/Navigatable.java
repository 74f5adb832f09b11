// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  boolean canNavigate();

  boolean canNavigateToSource();
}
