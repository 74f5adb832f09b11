// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types;

/** The key char of a kind of type signature: a signature is "#", the key, then what it signs. */
public class PhpCharTypeKey {
  private final char key;

  public PhpCharTypeKey(char key) {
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
}
