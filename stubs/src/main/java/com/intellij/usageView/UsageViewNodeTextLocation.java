// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public final class UsageViewNodeTextLocation extends ElementDescriptionLocation {
  public static final UsageViewNodeTextLocation INSTANCE = new UsageViewNodeTextLocation();

  private UsageViewNodeTextLocation() {
  }
}
