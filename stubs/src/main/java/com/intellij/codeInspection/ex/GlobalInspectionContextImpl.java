// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.ui.DefaultInspectionToolPresentation;
import com.intellij.codeInspection.ui.InspectionNode;
import com.intellij.codeInspection.ui.InspectionResultsView;
import com.intellij.codeInspection.ui.InspectionToolPresentation;
import com.intellij.codeInspection.ui.InspectionTreeNode;
import com.intellij.codeInspection.ui.ProblemDescriptionNode;
import com.intellij.codeInspection.ui.RefElementNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One batch inspection run: runs the profile's enabled inspections over the files of a scope and
 * shows the problems in a results view, a tab of the content manager.
 */
public class GlobalInspectionContextImpl {
  private final Project project;
  private final NotNullLazyValue<? extends ContentManager> contentManager;
  private final InspectionUIOptions uiOptions = new InspectionUIOptions();
  private final Map<InspectionToolWrapper<?, ?>, InspectionToolPresentation> presentations = new ConcurrentHashMap<>();
  private InspectionProfileImpl externalProfile;
  private InspectionResultsView view;

  public GlobalInspectionContextImpl(Project project, NotNullLazyValue<? extends ContentManager> contentManager) {
    this.project = project;
    this.contentManager = contentManager;
  }

  public Project getProject() {
    return project;
  }

  public InspectionResultsView getView() {
    return view;
  }

  public InspectionUIOptions getUIOptions() {
    return uiOptions;
  }

  /** Runs this profile instead of the project's. */
  public void setExternalProfile(InspectionProfileImpl profile) {
    externalProfile = profile;
  }

  public InspectionToolPresentation getPresentation(InspectionToolWrapper<?, ?> toolWrapper) {
    return presentations.computeIfAbsent(toolWrapper, w -> new DefaultInspectionToolPresentation(w, this));
  }

  /** Inspects the scope's files; with no problems the run closes at once, else a results view is added. */
  public void doInspections(AnalysisScope scope) {
    InspectionProfileImpl profile = externalProfile != null ? externalProfile : InspectionProfileManager.getInstance(project).getCurrentProfile();
    InspectionTreeNode root = new InspectionTreeNode(profile.getName());
    List<VirtualFile> files = scope.getFiles();
    for (InspectionToolWrapper<?, ?> wrapper : profile.getEnabledTools(project)) {
      InspectionToolPresentation presentation = getPresentation(wrapper);
      InspectionNode toolNode = new InspectionNode(wrapper);
      for (VirtualFile file : files) {
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        if (psiFile == null) continue;
        // Only local inspections run, synchronously and one file at a time; global inspections the
        // profile enables are skipped, unlike the host, which runs both in a background task.
        if (!(wrapper.getTool() instanceof com.intellij.codeInspection.LocalInspectionTool tool)) continue;
        List<ProblemDescriptor> problems = tool.processFile(psiFile, InspectionManager.getInstance(project));
        if (problems.isEmpty()) continue;
        RefElement entity = new RefElement(psiFile);
        presentation.addProblemElement(entity, problems.toArray(new CommonProblemDescriptor[0]));
        RefElementNode fileNode = new RefElementNode(entity);
        for (ProblemDescriptor problem : problems) fileNode.add(new ProblemDescriptionNode(problem, presentation));
        toolNode.add(fileNode);
      }
      if (toolNode.getChildCount() > 0) root.add(toolNode);
    }
    if (root.getChildCount() == 0) {
      close(true);
      return;
    }
    InspectionResultsView resultsView = new InspectionResultsView(root, this);
    Content content = ContentFactory.getInstance().createContent(resultsView, profile.getName(), false);
    contentManager.getValue().addContent(content);
    contentManager.getValue().setSelectedContent(content);
    addView(resultsView);
  }

  public void addView(InspectionResultsView view) {
    this.view = view;
  }

  /**
   * The flag is ignored: the host tells the user when no suspicious code was found, while this
   * stub only drops the view.
   */
  public void close(boolean noSuspiciousCodeFound) {
    cleanup();
  }

  public void cleanup() {
    view = null;
  }
}
