// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.QuickFixAction;
import com.intellij.codeInspection.reference.RefEntity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Gives the results view the quick fixes its selection has in common. */
public class InspectionRVContentProvider {
  private final GlobalInspectionContextImpl context;

  public InspectionRVContentProvider(GlobalInspectionContextImpl context) {
    this.context = context;
  }

  /** One action per fix family every selected problem offers; applying it marks the problems resolved. */
  public List<QuickFixAction> getCommonQuickFixes(InspectionToolWrapper<?, ?> toolWrapper, InspectionTree tree,
                                                  CommonProblemDescriptor[] descriptors, RefEntity[] selectedElements) {
    if (descriptors.length == 0) return List.of();
    Set<String> common = null;
    for (CommonProblemDescriptor d : descriptors) {
      Set<String> families = new LinkedHashSet<>();
      if (d instanceof ProblemDescriptor pd) for (LocalQuickFix fix : pd.fixes()) families.add(fix.getFamilyName());
      if (common == null) common = families;
      else common.retainAll(families);
    }
    InspectionToolPresentation presentation = context.getPresentation(toolWrapper);
    List<QuickFixAction> result = new ArrayList<>();
    for (String family : common) {
      result.add(new QuickFixAction(family, context.getProject(), Arrays.asList(descriptors), applied -> {
        if (presentation instanceof DefaultInspectionToolPresentation p) p.markResolved(applied);
      }));
    }
    return result;
  }
}
