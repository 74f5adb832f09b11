// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.List;
import java.util.Set;

/** A scalar type: no keys; a scalar value validates through validateScalarValue. */
public abstract class YamlScalarType extends YamlMetaType {
  protected YamlScalarType(String typeName) {
    super(typeName);
  }

  protected YamlScalarType(String typeName, String displayName) {
    super(typeName, displayName);
  }

  @Override
  public Field findFeatureByName(String name) {
    return null;
  }

  @Override
  public List<String> computeMissingFields(Set<String> existingFields) {
    return List.of();
  }

  @Override
  public void validateValue(YAMLValue value, ProblemsHolder problemsHolder) {
    if (value instanceof YAMLScalar scalar) validateScalarValue(scalar, problemsHolder);
  }

  protected void validateScalarValue(YAMLScalar scalarValue, ProblemsHolder holder) {
  }

  public List<? extends LookupElement> getValueLookups(YAMLScalar insertedScalar, CompletionContext completionContext) {
    return List.of();
  }
}
