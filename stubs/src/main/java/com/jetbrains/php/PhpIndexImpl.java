// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php;

public final class PhpIndexImpl {
  /** How deep signatures are resolved within signatures. */
  public static int getMaxDepth() {
    return 10;
  }
}
