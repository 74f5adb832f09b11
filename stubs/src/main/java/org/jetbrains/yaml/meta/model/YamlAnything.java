// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import java.util.List;
import java.util.Set;

/** Any value: every key is a field of any value. */
public class YamlAnything extends YamlMetaType {
  private static final YamlAnything INSTANCE = new YamlAnything();

  public static YamlAnything getInstance() {
    return INSTANCE;
  }

  public YamlAnything() {
    super("yaml:anything", "any");
  }

  @Override
  public Field findFeatureByName(String name) {
    return new Field(name, this);
  }

  @Override
  public List<String> computeMissingFields(Set<String> existingFields) {
    return List.of();
  }
}
