// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types;

import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

/** The kinds of signatures of named elements. */
public enum PhpTypeSignatureKey {
  CLASS('C'), SELF_CLASS('S'), PARENT('Z'), METHOD('M'), FIELD('P'), CONSTANT('D'), CLASS_CONSTANT('K'), FUNCTION('F'), VARIABLE('V');

  private final char key;

  PhpTypeSignatureKey(char key) {
    this.key = key;
  }

  public char getKey() {
    return key;
  }

  public boolean is(char c) {
    return c == key;
  }

  public String sign(String s) {
    return "#" + key + s;
  }

  public boolean isSigned(String s) {
    return s != null && s.length() >= 2 && s.charAt(0) == '#' && s.charAt(1) == key;
  }

  /** Signs a plain type; a signed one stays as it is. */
  public String signIfUnsigned(String s) {
    return PhpType.isSignedType(s) ? s : sign(s);
  }

  /** "#M#C\\A.name" for a method of class A, "#F\\name" for a function. */
  public static String getSignature(Function function) {
    if (function instanceof Method method && method.getContainingClass() != null) {
      PhpClass aClass = method.getContainingClass();
      return METHOD.sign(CLASS.sign(aClass.getFQN()) + "." + method.getName());
    }
    return FUNCTION.sign(function.getFQN());
  }
}
