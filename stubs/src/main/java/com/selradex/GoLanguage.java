// Stand-in for the Go language framework: only the members this project calls.
package com.selradex;

import com.intellij.lang.Language;

public final class GoLanguage extends Language {
  public static final GoLanguage INSTANCE = new GoLanguage();

  private GoLanguage() {
    super("go");
  }
}
