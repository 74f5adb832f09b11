// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi;

import java.util.Collection;

public interface YAMLMapping extends YAMLValue {
  Collection<YAMLKeyValue> getKeyValues();

  default YAMLKeyValue getKeyValueByKey(String keyText) {
    for (YAMLKeyValue keyValue : getKeyValues()) {
      if (keyText.equals(keyValue.getKeyText())) return keyValue;
    }
    return null;
  }

  /** Replaces the key-value of the same key, or appends it. */
  void putKeyValue(YAMLKeyValue keyValue);
}
