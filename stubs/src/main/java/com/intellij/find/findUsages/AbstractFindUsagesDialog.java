// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;

/** The dialog asking what usages to find; the stand-in host shows no window, it keeps the choices. */
public class AbstractFindUsagesDialog {
  protected final FindUsagesOptions myFindUsagesOptions;
  private final boolean isSingleFile;

  public AbstractFindUsagesDialog(Project project, FindUsagesOptions findUsagesOptions, boolean toShowInNewTab,
                                  boolean mustOpenInNewTab, boolean isSingleFile) {
    myFindUsagesOptions = findUsagesOptions;
    this.isSingleFile = isSingleFile;
  }

  public boolean isSingleFile() {
    return isSingleFile;
  }
}
