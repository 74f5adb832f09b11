// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi;

public interface YAMLScalar extends YAMLValue {
  /** The value the scalar denotes: quotes and escapes resolved. */
  String getTextValue();

}
