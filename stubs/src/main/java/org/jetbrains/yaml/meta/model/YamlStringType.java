// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

public class YamlStringType extends YamlScalarType {
  private static final YamlStringType INSTANCE = new YamlStringType();

  public static YamlStringType getInstance() {
    return INSTANCE;
  }

  public YamlStringType() {
    super("yaml:string", "string");
  }

  protected YamlStringType(String typeName) {
    super(typeName, "string");
  }
}
