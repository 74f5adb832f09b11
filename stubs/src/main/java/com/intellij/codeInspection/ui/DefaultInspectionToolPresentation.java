// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.openapi.Disposable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.JComponent;

/** Keeps one inspection's problems per entity, which of them are excluded and which a fix resolved. */
public class DefaultInspectionToolPresentation implements InspectionToolPresentation {
  protected final InspectionToolWrapper<?, ?> myToolWrapper;
  protected final GlobalInspectionContextImpl myContext;
  private final Map<RefEntity, CommonProblemDescriptor[]> problemElements = new LinkedHashMap<>();
  private final Set<CommonProblemDescriptor> excluded = ConcurrentHashMap.newKeySet();
  private final Set<CommonProblemDescriptor> resolved = ConcurrentHashMap.newKeySet();

  public DefaultInspectionToolPresentation(InspectionToolWrapper<?, ?> toolWrapper, GlobalInspectionContextImpl context) {
    myToolWrapper = toolWrapper;
    myContext = context;
  }

  public InspectionToolWrapper<?, ?> getToolWrapper() {
    return myToolWrapper;
  }

  /** The problems of each entity. */
  public Map<RefEntity, CommonProblemDescriptor[]> getProblemElements() {
    return problemElements;
  }

  @Override
  public synchronized void addProblemElement(RefEntity entity, CommonProblemDescriptor... descriptors) {
    CommonProblemDescriptor[] old = problemElements.get(entity);
    if (old == null) {
      problemElements.put(entity, descriptors);
      return;
    }
    CommonProblemDescriptor[] all = Arrays.copyOf(old, old.length + descriptors.length);
    System.arraycopy(descriptors, 0, all, old.length, descriptors.length);
    problemElements.put(entity, all);
  }

  /** Marks [descriptor] as fixed. */
  public void markResolved(CommonProblemDescriptor descriptor) {
    resolved.add(descriptor);
  }

  @Override
  public boolean isProblemResolved(CommonProblemDescriptor descriptor) {
    return resolved.contains(descriptor);
  }

  /** An entity is resolved when every one of its problems is. */
  public boolean isProblemResolved(RefEntity entity) {
    CommonProblemDescriptor[] problems = problemElements.get(entity);
    return problems != null && problems.length > 0 && resolved.containsAll(Arrays.asList(problems));
  }

  @Override
  public boolean isExcluded(CommonProblemDescriptor descriptor) {
    return excluded.contains(descriptor);
  }

  @Override
  public void exclude(CommonProblemDescriptor descriptor) {
    excluded.add(descriptor);
  }

  @Override
  public void amnesty(CommonProblemDescriptor descriptor) {
    excluded.remove(descriptor);
  }

  @Override
  public void exclude(RefEntity entity) {
    CommonProblemDescriptor[] problems = problemElements.get(entity);
    if (problems != null) for (CommonProblemDescriptor p : problems) exclude(p);
  }

  public JComponent getCustomPreviewPanel(CommonProblemDescriptor descriptor, Disposable parent) {
    return null;
  }

  public JComponent getCustomPreviewPanel(RefEntity entity) {
    return null;
  }

  public JComponent getCustomPreviewPanel(InspectionPackageNode packageNode) {
    return null;
  }

  public JComponent getCustomPreviewPanel(InspectionModuleNode moduleNode) {
    return null;
  }

  public JComponent getCustomPreviewPanel(InspectionNode inspectionNode) {
    return null;
  }

  public JComponent getCustomActionsPanel(CommonProblemDescriptor descriptor, Disposable parent) {
    return null;
  }

  public JComponent getCustomActionsPanel(RefEntity entity) {
    return null;
  }

  public JComponent getCustomActionsPanel(InspectionNode inspectionNode) {
    return null;
  }

  public JComponent getCustomActionsPanel(InspectionModuleNode moduleNode) {
    return null;
  }

  public JComponent getCustomActionsPanel(InspectionPackageNode packageNode) {
    return null;
  }

  public boolean shouldAlignCustomActionPanelToLeft() {
    return false;
  }

  public JComponent getCustomToolbar(InspectionResultsView view) {
    return null;
  }
}
