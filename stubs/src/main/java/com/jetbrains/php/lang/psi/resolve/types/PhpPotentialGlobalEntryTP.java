// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types;

/** The provider of signatures of names that may be namespaced or global. */
public final class PhpPotentialGlobalEntryTP {
  public static final PhpCharTypeKey TYPE_KEY = new PhpCharTypeKey('\u0100');
}
