// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import java.util.List;

/** Contributes custom highlight severities. */
public abstract class SeveritiesProvider {
  public abstract List<HighlightInfoType> getSeveritiesHighlightInfoTypes();
}
