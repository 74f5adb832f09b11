// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.xmlb;

/** Turns a settings value into the text it is stored as, and back. */
public abstract class Converter<T> {
  public abstract T fromString(String value);

  public abstract String toString(T value);
}
