package com.intellij.ide.D.t;

/**
 * Overloads differ by parameter type; an int argument like a(5) selects the long offset methods.
 */
public interface bf {
  /**
   * Attaches the given slot to this one.
   */
  void a(bf slot);

  /**
   * Returns the sizes of the bindings.
   */
  int[] b();

  /**
   * Advances the offset by the given amount.
   * @param amount size to advance by
   * @return the advanced offset
   */
  long a(long amount);

  /**
   * Sets the offset.
   */
  void b(long offset);

  /**
   * Whether the given slot is attached to this one.
   */
  boolean b(bf slot);

}
