// Stand-in for the YAML language framework: the parser of .yaml/.yml files.
package org.jetbrains.yaml.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiManagerImpl;

public final class YAMLFileParser implements PsiManagerImpl.FileParser {
  @Override
  public PsiFile parse(Project project, VirtualFile file, String text) {
    String extension = file.getExtension();
    if (!"yaml".equalsIgnoreCase(extension) && !"yml".equalsIgnoreCase(extension)) return null;
    return YAMLTreeBuilder.parse(project, file, file.getName(), text);
  }
}
