// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import java.util.List;
import java.util.Set;

/** An object of any keys with values of any structure. */
public class YamlUnstructuredClass extends YamlMetaType {
  private static final YamlUnstructuredClass INSTANCE = new YamlUnstructuredClass();

  public static YamlUnstructuredClass getInstance() {
    return INSTANCE;
  }

  public YamlUnstructuredClass() {
    super("yaml:object", "object");
  }

  @Override
  public Field findFeatureByName(String name) {
    return new Field(name, YamlAnything.getInstance());
  }

  @Override
  public List<String> computeMissingFields(Set<String> existingFields) {
    return List.of();
  }
}
