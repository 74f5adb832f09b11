// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.intention;

/** An intention that stands for another one. */
public interface IntentionActionDelegate {
  IntentionAction getDelegate();

  /** Follows delegates down to the intention that does the work. */
  static IntentionAction unwrap(IntentionAction action) {
    while (action instanceof IntentionActionDelegate delegate) action = delegate.getDelegate();
    return action;
  }
}
