// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types;

/** The provider of signatures offered in completion only. */
public final class PhpOptionalCompletionTP {
  public static final PhpCharTypeKey TYPE_KEY = new PhpCharTypeKey('\u00f8');
}
