// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.util;

/** The value of a Go constant expression: a string, a number or a boolean. */
public final class Value<T> {
  private final T value;

  public Value(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
