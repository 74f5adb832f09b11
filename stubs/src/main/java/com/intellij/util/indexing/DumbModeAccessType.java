// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.indexing;

import com.intellij.openapi.util.ThrowableComputable;

/** The stand-in host is never in dumb mode, so index data is always reliable and the task just runs. */
public enum DumbModeAccessType {
  RELIABLE_DATA_ONLY, RAW_INDEX_DATA_ACCEPTABLE;

  public <T, E extends Throwable> T ignoreDumbMode(ThrowableComputable<T, E> computable) throws E {
    return computable.compute();
  }
}
