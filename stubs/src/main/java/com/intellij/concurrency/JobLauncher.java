// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.concurrency;

import com.intellij.util.Processor;
import java.util.List;

/** Runs a processor over many things at once. */
public final class JobLauncher {
  private static final JobLauncher INSTANCE = new JobLauncher();

  public static JobLauncher getInstance() {
    return INSTANCE;
  }

  /** Processes the things in parallel; false when the processor stopped on one of them. */
  public <T> boolean invokeConcurrentlyUnderContextProgress(List<? extends T> things, Processor<? super T> processor) {
    return things.parallelStream().allMatch(processor::process);
  }
}
