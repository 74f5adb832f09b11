// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A mapping type with named fields; a field allowing any name matches keys no other field names. */
public class YamlMetaClass extends YamlMetaType {
  private final List<Field> features = new ArrayList<>();

  public YamlMetaClass(String typeName) {
    super(typeName);
  }

  public Field addFeature(Field field) {
    features.add(field);
    return field;
  }

  public List<Field> getFeatures() {
    return features;
  }

  @Override
  public Field findFeatureByName(String name) {
    Field anyName = null;
    for (Field field : features) {
      if (field.isAnyNameAllowed()) {
        if (anyName == null) anyName = field;
      }
      else if (field.getName().equals(name)) {
        return field;
      }
    }
    return anyName;
  }

  @Override
  public List<String> computeMissingFields(Set<String> existingFields) {
    List<String> missing = new ArrayList<>();
    for (Field field : features) {
      if (field.isRequired() && !existingFields.contains(field.getName())) missing.add(field.getName());
    }
    return missing;
  }
}
