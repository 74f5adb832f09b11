// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.intention;

/** An intention whose presentation in the intention list may be customised. */
public interface CustomizableIntentionAction extends IntentionAction {
}
