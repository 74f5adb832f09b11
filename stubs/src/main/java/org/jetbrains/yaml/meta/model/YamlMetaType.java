// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.List;
import java.util.Set;

/** The type of a YAML value: its features (keys) and how its values validate. */
public abstract class YamlMetaType {
  private final String typeName;
  private String displayName;

  protected YamlMetaType(String typeName) {
    this(typeName, typeName);
  }

  protected YamlMetaType(String typeName, String displayName) {
    this.typeName = typeName;
    this.displayName = displayName;
  }

  public String getTypeName() {
    return typeName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /** The field of the key, or null when the type has no such key. */
  public abstract Field findFeatureByName(String name);

  /** The names of required fields not among the existing ones. */
  public abstract List<String> computeMissingFields(Set<String> existingFields);

  public void validateKey(YAMLKeyValue keyValue, ProblemsHolder problemsHolder) {
  }

  public void validateValue(YAMLValue value, ProblemsHolder problemsHolder) {
  }

  @Override
  public String toString() {
    return typeName;
  }
}
