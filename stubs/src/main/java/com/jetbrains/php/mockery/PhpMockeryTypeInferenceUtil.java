// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.mockery;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public final class PhpMockeryTypeInferenceUtil {
  public static final PhpType MOCKERY_MOCK = PhpType.from("\\Mockery\\MockInterface");

  public static boolean isMockeryNamespace(String fqn) {
    return fqn != null && fqn.toLowerCase(java.util.Locale.ROOT).startsWith("\\mockery\\");
  }
}
