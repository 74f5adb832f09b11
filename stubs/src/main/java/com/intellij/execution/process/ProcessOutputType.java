// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessOutputType {
  public static final Key<?> STDOUT = Key.create("stdout");
  public static final Key<?> STDERR = Key.create("stderr");
  public static final Key<?> SYSTEM = Key.create("system");

  public static boolean isStdout(Key<?> key) {
    return key == STDOUT;
  }

  /** Text the host prints about the process itself (its command line, its end), not the process's output. */
  public static boolean isSystem(Key<?> key) {
    return key == SYSTEM;
  }

  public static boolean isStderr(Key<?> key) {
    return key == STDERR;
  }
}
