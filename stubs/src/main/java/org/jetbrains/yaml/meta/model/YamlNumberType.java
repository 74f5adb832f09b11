// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.yaml.psi.YAMLScalar;

public class YamlNumberType extends YamlScalarType {
  private static final YamlNumberType INSTANCE = new YamlNumberType(false);
  private final boolean myAllowEmpty;

  public static YamlNumberType getInstance(boolean allowEmpty) {
    // Each call with empty allowed builds a new instance in this stub, unlike the library, which
    // returns one shared instance per flag.
    return allowEmpty ? new YamlNumberType(true) : INSTANCE;
  }

  public YamlNumberType(boolean allowEmpty) {
    super("yaml:number", "number");
    myAllowEmpty = allowEmpty;
  }

  @Override
  protected void validateScalarValue(YAMLScalar scalarValue, ProblemsHolder holder) {
    String text = scalarValue.getTextValue();
    if (text.isEmpty() && myAllowEmpty) return;
    try {
      Double.parseDouble(text);
    }
    catch (NumberFormatException e) {
      holder.registerProblem(scalarValue, "Number value expected");
    }
  }
}
