// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.concurrency;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs background work that may wait, one task at a time, on a daemon thread. */
public final class NonUrgentExecutor implements Executor {
  private static final NonUrgentExecutor INSTANCE = new NonUrgentExecutor();
  private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "non-urgent");
    thread.setDaemon(true);
    return thread;
  });

  public static NonUrgentExecutor getInstance() {
    return INSTANCE;
  }

  @Override
  public void execute(Runnable command) {
    executor.execute(command);
  }
}
