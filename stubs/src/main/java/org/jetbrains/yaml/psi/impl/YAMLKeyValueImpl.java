// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLValue;

public class YAMLKeyValueImpl extends YAMLPsiElementImpl implements YAMLKeyValue {
  private final String keyText;

  public YAMLKeyValueImpl(String keyText) {
    this.keyText = keyText;
  }

  @Override
  public PsiElement getKey() {
    return getFirstChild();
  }

  /**
   * Fixed at construction; the real class derives it from the key.
   */
  @Override
  public String getKeyText() {
    return keyText;
  }

  @Override
  public YAMLValue getValue() {
    for (PsiElement child : getChildren()) {
      if (child instanceof YAMLValue value) return value;
    }
    return null;
  }
}
