// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.jetbrains.php.lang.psi.resolve.types.PhpCharTypeKey;

/** The provider of types inferred from templates; only its key is used here. */
public final class PhpGenericsExtendedTypeProvider {
  public static final PhpCharTypeKey KEY = new PhpCharTypeKey('\u1d1b');
}
