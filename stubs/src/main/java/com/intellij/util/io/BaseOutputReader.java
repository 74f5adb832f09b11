// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.io;

public abstract class BaseOutputReader extends BaseDataReader {
  public static class Options {
    public static final Options BLOCKING = new Options() {
      @Override
      public BaseDataReader.SleepingPolicy policy() {
        return BaseDataReader.SleepingPolicy.BLOCKING;
      }
    };

    public BaseDataReader.SleepingPolicy policy() {
      return BaseDataReader.SleepingPolicy.SIMPLE;
    }

    /** For a process that prints little: read without busy polling. */
    public static Options forMostlySilentProcess() {
      return BLOCKING;
    }

    public boolean splitToLines() {
      return true;
    }

    public boolean sendIncompleteLines() {
      return true;
    }
  }
}
