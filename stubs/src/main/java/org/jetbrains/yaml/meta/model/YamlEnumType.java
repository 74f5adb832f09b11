// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.yaml.psi.YAMLScalar;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** A scalar with a fixed set of literals, some of which may be deprecated. */
public class YamlEnumType extends YamlScalarType {
  private String[] literals = new String[0];
  private String[] deprecatedLiterals = new String[0];

  public YamlEnumType(String typeName) {
    super(typeName);
  }

  public YamlEnumType withLiterals(String... literals) {
    this.literals = literals.clone();
    return this;
  }

  public List<String> getLiterals() {
    return List.of(literals);
  }

  /**
   * Nothing in this stub fills deprecatedLiterals, so this always gives false, unlike the
   * framework's enum type, which can be given deprecated literals.
   */
  public boolean isLiteralDeprecated(String literal) {
    return Arrays.asList(deprecatedLiterals).contains(literal);
  }

  @Override
  protected void validateScalarValue(YAMLScalar scalarValue, ProblemsHolder holder) {
    String text = scalarValue.getTextValue();
    if (!Arrays.asList(literals).contains(text) && !isLiteralDeprecated(text)) {
      holder.registerProblem(scalarValue, "Value should be one of: " + String.join(", ", literals));
    }
  }

  @Override
  public List<? extends LookupElement> getValueLookups(YAMLScalar insertedScalar, CompletionContext completionContext) {
    return Arrays.stream(literals).map(LookupElementBuilder::create).toList();
  }
}
