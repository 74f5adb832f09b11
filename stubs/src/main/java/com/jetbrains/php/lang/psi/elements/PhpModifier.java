// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

/** Access and kind of a class member, and the kinds of member access. */
public final class PhpModifier {
  public enum Access {PUBLIC, PROTECTED, PRIVATE}

  /** How a member is reached: on an instance, statically, or through parent::. */
  public enum State {DYNAMIC, STATIC, PARENT}

  private final Access access;
  private final boolean isStatic;

  public PhpModifier(Access access, boolean isStatic) {
    this.access = access;
    this.isStatic = isStatic;
  }

  public boolean isPrivate() {
    return access == Access.PRIVATE;
  }

  public boolean isPublic() {
    return access == Access.PUBLIC;
  }

  public boolean isStatic() {
    return isStatic;
  }
}
