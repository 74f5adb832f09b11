// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang;

import com.intellij.openapi.project.Project;

/** Which names a language takes as identifiers. */
public final class LanguageNamesValidation {
  private LanguageNamesValidation() {
  }

  /** A Java-style identifier (JavaScript allows the same letters, digits, "$" and "_"). */
  public static boolean isIdentifier(Language language, String name, Project project) {
    if (name == null || name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) return false;
    return name.chars().skip(1).allMatch(Character::isJavaIdentifierPart);
  }
}
