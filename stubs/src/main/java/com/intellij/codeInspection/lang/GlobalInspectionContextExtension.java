// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.lang;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.Tools;
import com.intellij.openapi.util.Key;

import java.util.List;

/** A plug-in's part of a global inspection run: work done before and after the inspections run. */
public interface GlobalInspectionContextExtension<T> {
  Key<T> getID();

  void performPreRunActivities(List<Tools> globalTools, List<Tools> localTools, GlobalInspectionContext context);

  void performPostRunActivities(List<InspectionToolWrapper<?, ?>> inspections, GlobalInspectionContext context);

  void cleanup();
}
