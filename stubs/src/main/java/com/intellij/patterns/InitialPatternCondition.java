// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.patterns;

/** The class an object must be an instance of before a pattern looks further. */
public abstract class InitialPatternCondition<T> {
  private final Class<T> acceptedClass;

  protected InitialPatternCondition(Class<T> acceptedClass) {
    this.acceptedClass = acceptedClass;
  }

  public Class<T> getAcceptedClass() {
    return acceptedClass;
  }
}
