// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;
import java.util.IdentityHashMap;
import java.util.Map;

/** One presentation per action, copied from its template. */
public class PresentationFactory {
  private final Map<AnAction, Presentation> presentations = new IdentityHashMap<>();

  public Presentation getPresentation(AnAction action) {
    return presentations.computeIfAbsent(action, a -> a.getTemplatePresentation().clone());
  }
}
