// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;

/** The dialog asking what usages to find; the stand-in host shows no window, it keeps the choices. */
public class AbstractFindUsagesDialog {
  protected final Project myProject;
  protected final FindUsagesOptions myFindUsagesOptions;
  private final boolean toShowInNewTab;
  private final boolean mustOpenInNewTab;
  private final boolean isSingleFile;

  public AbstractFindUsagesDialog(Project project, FindUsagesOptions findUsagesOptions, boolean toShowInNewTab,
                                  boolean mustOpenInNewTab, boolean isSingleFile) {
    myProject = project;
    myFindUsagesOptions = findUsagesOptions;
    this.toShowInNewTab = toShowInNewTab;
    this.mustOpenInNewTab = mustOpenInNewTab;
    this.isSingleFile = isSingleFile;
  }

  /** The options the dialog edits. */
  public FindUsagesOptions calcFindUsagesOptions() {
    return myFindUsagesOptions;
  }

  public boolean isShowInSeparateWindow() {
    return toShowInNewTab || mustOpenInNewTab;
  }

  public boolean isSingleFile() {
    return isSingleFile;
  }
}
