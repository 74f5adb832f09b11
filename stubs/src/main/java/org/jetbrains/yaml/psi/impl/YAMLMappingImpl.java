// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class YAMLMappingImpl extends YAMLPsiElementImpl implements YAMLMapping {
  @Override
  public Collection<YAMLKeyValue> getKeyValues() {
    List<YAMLKeyValue> keyValues = new ArrayList<>();
    for (PsiElement child : getChildren()) {
      if (child instanceof YAMLKeyValue keyValue) keyValues.add(keyValue);
    }
    return keyValues;
  }

  @Override
  public void putKeyValue(YAMLKeyValue keyValue) {
    YAMLKeyValue existing = getKeyValueByKey(keyValue.getKeyText());
    if (existing != null) {
      existing.replace(keyValue);
      return;
    }
    YAMLKeyValue first = getKeyValues().stream().findFirst().orElse(null);
    if (first == null) {
      add((YAMLPsiElementImpl)keyValue);
      return;
    }
    String text = getContainingFile() == null ? "" : getContainingFile().getText();
    int start = first.getTextRange().getStartOffset();
    int lineStart = text.lastIndexOf('\n', start - 1) + 1;
    // Flow mappings also get a newline and indent here and no comma; the real plugin separates
    // flow-mapping entries with commas.
    add(new YAMLPsiElementImpl("\n" + " ".repeat(Math.max(0, start - lineStart))), (YAMLPsiElementImpl)keyValue);
  }
}
