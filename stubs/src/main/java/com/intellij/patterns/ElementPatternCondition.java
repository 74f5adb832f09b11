// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.patterns;

/** What a pattern checks, starting from its initial condition. */
public class ElementPatternCondition<T> {
  private final InitialPatternCondition<T> initialCondition;

  public ElementPatternCondition(InitialPatternCondition<T> initialCondition) {
    this.initialCondition = initialCondition;
  }

  public InitialPatternCondition<T> getInitialCondition() {
    return initialCondition;
  }
}
