// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

public interface YAMLKeyValue extends YAMLPsiElement, PsiNamedElement {
  PsiElement getKey();

  String getKeyText();

  YAMLValue getValue();

  /** The scalar value's text value, or the value's text; "" without a value. */
  default String getValueText() {
    YAMLValue value = getValue();
    if (value == null) return "";
    return value instanceof YAMLScalar scalar ? scalar.getTextValue() : value.getText();
  }

  default YAMLMapping getParentMapping() {
    return getParent() instanceof YAMLMapping mapping ? mapping : null;
  }

  @Override
  default String getName() {
    return getKeyText();
  }
}
