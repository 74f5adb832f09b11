// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;

/** Which files a config takes as its own. */
public interface JSFileInclude {
  boolean accept(VirtualFile file);

  /** The files the import graph starts from. */
  GlobalSearchScope getRootScope(Project project);

  /** Files taken as roots besides those of the root scope. */
  Collection<VirtualFile> getAdditionalRootFiles(Project project, VirtualFile contextFile);
}
