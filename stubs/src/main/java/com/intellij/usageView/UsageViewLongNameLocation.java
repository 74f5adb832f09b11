// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public final class UsageViewLongNameLocation extends ElementDescriptionLocation {
  public static final UsageViewLongNameLocation INSTANCE = new UsageViewLongNameLocation();

  private UsageViewLongNameLocation() {
  }
}
