// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;

/** PHP language features; the stand-in project uses the newest language level, which has them all. */
public enum PhpLanguageFeature {
  PROPERTY_HOOKS;

  public boolean isSupported(Project project) {
    return true;
  }
}
