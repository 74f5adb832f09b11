// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.yaml.psi.YAMLScalar;

public class YAMLScalarImpl extends YAMLPsiElementImpl implements YAMLScalar {
  private final String textValue;

  public YAMLScalarImpl(String text, String textValue) {
    super(text);
    this.textValue = textValue;
  }

  @Override
  public String getTextValue() {
    return textValue;
  }
}
