// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.io;

public abstract class BaseDataReader {
  /** How a reader waits for data. */
  public enum SleepingPolicy {
    SIMPLE, BLOCKING
  }
}
