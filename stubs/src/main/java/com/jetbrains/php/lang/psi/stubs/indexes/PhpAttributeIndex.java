// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;

/** Attributes by the lower-cased fully qualified name of their class. */
public final class PhpAttributeIndex {
  public static final StubIndexKey<String, PhpAttribute> KEY = StubIndexKey.createIndexKey("php.attributes");
}
