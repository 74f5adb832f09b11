// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

import java.util.ArrayList;
import java.util.List;

public abstract class YAMLSequenceImpl extends YAMLPsiElementImpl implements YAMLSequence {
  @Override
  public List<YAMLSequenceItem> getItems() {
    List<YAMLSequenceItem> items = new ArrayList<>();
    for (PsiElement child : getChildren()) {
      if (child instanceof YAMLSequenceItem item) items.add(item);
    }
    return items;
  }
}
