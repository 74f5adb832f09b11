// Stand-in for the YAML language framework: only the members this project calls.
package org.jetbrains.yaml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class YAMLUtil {
  private YAMLUtil() {
  }

  /** The column the element starts at in its file. */
  public static int getIndentToThisElement(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return 0;
    int start = element.getTextRange().getStartOffset();
    return start - (file.getText().lastIndexOf('\n', start - 1) + 1);
  }
}
