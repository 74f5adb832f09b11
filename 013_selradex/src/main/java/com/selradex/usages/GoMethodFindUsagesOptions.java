package com.selradex.usages;

import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.project.Project;

/** Find-usages options of a Go method: usages, and whether the usages of the methods it implements come too. */
class GoMethodFindUsagesOptions extends FindUsagesOptions {
  boolean findBaseMethods;

  GoMethodFindUsagesOptions(Project project, boolean findBaseMethods) {
    super(project);
    isUsages = true;
    this.findBaseMethods = findBaseMethods;
  }
}
