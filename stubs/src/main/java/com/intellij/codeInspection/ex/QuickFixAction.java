// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import java.util.List;
import java.util.function.Consumer;

/** Applies one quick fix to the problems selected in the results view. */
public class QuickFixAction extends AnAction {
  private final String familyName;
  private final Project project;
  private final List<CommonProblemDescriptor> descriptors;
  private final Consumer<ProblemDescriptor> onApplied;

  public QuickFixAction(String familyName, Project project, List<CommonProblemDescriptor> descriptors, Consumer<ProblemDescriptor> onApplied) {
    this.familyName = familyName;
    this.project = project;
    this.descriptors = descriptors;
    this.onApplied = onApplied;
    getTemplatePresentation().setText(familyName);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    // In this stub the event is ignored and only the descriptors passed to the constructor are
    // fixed, unlike the platform action, which takes the selected problems from the results view
    // of the event.
    for (CommonProblemDescriptor d : descriptors) {
      if (!(d instanceof ProblemDescriptor descriptor)) continue;
      for (LocalQuickFix fix : descriptor.fixes()) {
        if (!fix.getFamilyName().equals(familyName)) continue;
        fix.applyFix(project, descriptor);
        onApplied.accept(descriptor);
        break;
      }
    }
  }
}
