// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/** One file as the only root, resolved against its own folder. */
public class JSSimpleFileInclude implements JSFileInclude {
  private final VirtualFile myFile;
  private final JSImportResolver myImportResolver;

  public JSSimpleFileInclude(VirtualFile file, JSImportResolver importResolver) {
    myFile = file;
    myImportResolver = importResolver;
  }

  public VirtualFile getResolveContext() {
    return myFile.getParent();
  }

  public JSImportResolver getImportResolver() {
    return myImportResolver;
  }

  @Override
  public boolean accept(VirtualFile file) {
    return myFile.equals(file);
  }

  @Override
  public GlobalSearchScope getRootScope(Project project) {
    return GlobalSearchScope.filesScope(project, List.of(myFile));
  }

  @Override
  public Collection<VirtualFile> getAdditionalRootFiles(Project project, VirtualFile contextFile) {
    return List.of();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JSSimpleFileInclude other && other.myFile.equals(myFile);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFile);
  }
}
