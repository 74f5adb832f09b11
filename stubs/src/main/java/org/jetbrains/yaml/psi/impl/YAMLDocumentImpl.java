// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLValue;

public class YAMLDocumentImpl extends YAMLPsiElementImpl implements YAMLDocument {
  @Override
  public YAMLValue getTopLevelValue() {
    for (PsiElement child : getChildren()) {
      if (child instanceof YAMLValue value) return value;
    }
    return null;
  }
}
