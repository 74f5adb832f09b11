// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.inspections.buildTag.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.selradex.inspections.buildTag.*;

/** PSI of a build constraint expression, built by its parser. */
public final class GoBuildElementImpl {
  private GoBuildElementImpl() {
  }

  public static final class And extends PsiElementBase implements GoBuildAndElement {}

  public static final class Or extends PsiElementBase implements GoBuildOrElement {}

  public static final class Not extends PsiElementBase implements GoBuildNotElement {}

  public static final class Par extends PsiElementBase implements GoBuildParElement {}

  public static final class Tag extends PsiElementBase implements GoBuildTagElement {
    public Tag(String text) {
      super(text);
    }
  }

  /** An operator, a parenthesis or spaces. */
  public static final class Token extends PsiElementBase {
    public Token(String text) {
      super(text);
    }
  }

  /** The holder of one parsed expression. */
  public static final class File extends PsiFileImpl {
    private static final FileType TYPE = () -> "GoBuildTag";

    public File(Project project, String text) {
      super(project, null, "build-constraint");
    }

    @Override
    public Language getLanguage() {
      return Language.ANY;
    }

    @Override
    public FileType getFileType() {
      return TYPE;
    }
  }
}
