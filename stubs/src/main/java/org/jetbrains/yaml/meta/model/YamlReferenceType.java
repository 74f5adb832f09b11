// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import com.intellij.psi.PsiReference;
import org.jetbrains.yaml.psi.YAMLScalar;

/** A scalar whose value refers to something: it gives the value's references. */
public class YamlReferenceType extends YamlScalarType {
  public YamlReferenceType(String typeName) {
    super(typeName);
  }

  public YamlReferenceType(String typeName, String displayName) {
    super(typeName, displayName);
  }

  public PsiReference[] getReferencesFromValue(YAMLScalar valueScalar) {
    return PsiReference.EMPTY_ARRAY;
  }
}
