// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.indexing;

import java.util.Map;

/** Maps the input of one file to the keys and values stored for it. */
public interface DataIndexer<K, V, Data> {
  Map<K, V> map(Data inputData);
}
