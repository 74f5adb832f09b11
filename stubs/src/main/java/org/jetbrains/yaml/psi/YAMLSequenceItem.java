// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi;

import java.util.Collection;
import java.util.List;

public interface YAMLSequenceItem extends YAMLPsiElement {
  YAMLValue getValue();

}
