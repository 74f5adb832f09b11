package com.intellij.kubernetes.model

import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * Collects all key/values below the adapter's string data key and its binary or encoded data key,
 * string data entries first.
 */
fun InSourcesMapResourceDataAdapter.queryAllDataKeyValues(mapObjectResourceMapping: YAMLMapping): Collection<YAMLKeyValue> {
  // The string data key's entries precede the binary or encoded key's entries in the result; an
  // absent key contributes nothing.
  return findMappingKeyValues(mapObjectResourceMapping, stringDataKey) +
         findMappingKeyValues(mapObjectResourceMapping, binaryOrEncodedDataKey)
}
