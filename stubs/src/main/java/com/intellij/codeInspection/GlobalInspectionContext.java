// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

/** One "Inspect Code" run: its project and the extensions the inspection plug-ins added to it. */
public interface GlobalInspectionContext {
  Project getProject();

  <T> T getExtension(Key<T> key);
}
