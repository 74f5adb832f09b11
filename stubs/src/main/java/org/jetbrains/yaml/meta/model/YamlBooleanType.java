// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.yaml.psi.YAMLScalar;

import java.util.List;

public class YamlBooleanType extends YamlScalarType {
  private static final YamlBooleanType INSTANCE = new YamlBooleanType();

  public static YamlBooleanType getSharedInstance() {
    return INSTANCE;
  }

  public YamlBooleanType() {
    super("yaml:boolean", "boolean");
  }

  @Override
  protected void validateScalarValue(YAMLScalar scalarValue, ProblemsHolder holder) {
    String text = scalarValue.getTextValue();
    if (!"true".equals(text) && !"false".equals(text)) holder.registerProblem(scalarValue, "Boolean value expected");
  }

  @Override
  public List<? extends LookupElement> getValueLookups(YAMLScalar insertedScalar, CompletionContext completionContext) {
    return List.of(LookupElementBuilder.create("true"), LookupElementBuilder.create("false"));
  }
}
