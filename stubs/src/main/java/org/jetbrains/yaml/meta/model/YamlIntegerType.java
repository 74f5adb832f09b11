// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.yaml.psi.YAMLScalar;

public class YamlIntegerType extends YamlScalarType {
  private static final YamlIntegerType INSTANCE = new YamlIntegerType(false);
  private final boolean myAllowEmpty;

  public static YamlIntegerType getInstance(boolean allowEmpty) {
    // Each call with empty allowed builds a new instance in this stub, unlike the library, which
    // returns one shared instance per flag.
    return allowEmpty ? new YamlIntegerType(true) : INSTANCE;
  }

  public YamlIntegerType(boolean allowEmpty) {
    super("yaml:integer", "integer");
    myAllowEmpty = allowEmpty;
  }

  @Override
  protected void validateScalarValue(YAMLScalar scalarValue, ProblemsHolder holder) {
    String text = scalarValue.getTextValue();
    if (text.isEmpty() && myAllowEmpty) return;
    try {
      Long.parseLong(text);
    }
    catch (NumberFormatException e) {
      holder.registerProblem(scalarValue, "Integer value expected");
    }
  }
}
