// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiElementBase;

/** A file of a language no one parses here: one leaf holding its text. */
public class PsiPlainTextFileImpl extends PsiFileImpl {
  public static final Language PLAIN_TEXT = new Language("TEXT") {
  };
  private static final FileType PLAIN_TEXT_TYPE = () -> "PLAIN_TEXT";

  public PsiPlainTextFileImpl(Project project, VirtualFile file, String text) {
    super(project, file, null);
    add(new PsiElementBase(text) {
    });
  }

  @Override
  public Language getLanguage() {
    return PLAIN_TEXT;
  }

  @Override
  public FileType getFileType() {
    return PLAIN_TEXT_TYPE;
  }
}
