// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.yaml.YAMLFileType;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;

import java.util.ArrayList;
import java.util.List;

public class YAMLFileImpl extends PsiFileImpl implements YAMLFile {
  /**
   * The real class takes a FileViewProvider; this stub takes project, file and name instead.
   */
  public YAMLFileImpl(Project project, VirtualFile file, String name) {
    super(project, file, name);
  }

  @Override
  public List<YAMLDocument> getDocuments() {
    List<YAMLDocument> documents = new ArrayList<>();
    for (PsiElement child : getChildren()) {
      if (child instanceof YAMLDocument document) documents.add(document);
    }
    return documents;
  }

  @Override
  public Language getLanguage() {
    return YAMLLanguage.INSTANCE;
  }

  @Override
  public FileType getFileType() {
    return YAMLFileType.YML;
  }
}
