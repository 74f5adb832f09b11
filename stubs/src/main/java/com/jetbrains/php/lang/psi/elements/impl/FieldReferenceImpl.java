// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.Collection;

public final class FieldReferenceImpl {
  /** The fields of the name in the class and its supers. */
  public static Collection<Field> resolveFields(PhpReference reference, PhpClass aClass, boolean isStatic, String name) {
    return PhpClassImpl.findFieldsByName(aClass, name, false, isStatic, null);
  }
}
