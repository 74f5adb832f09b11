// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.process;

import com.intellij.execution.OutputListener;
import com.intellij.openapi.progress.ProgressIndicator;

import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs a process to its end, keeping what it printed. */
public class CapturingProcessHandler extends OSProcessHandler {
  private final CountDownLatch ended = new CountDownLatch(1);
  private volatile Integer exitCode;
  private final OutputListener output = new OutputListener() {
    @Override
    public void processTerminated(ProcessEvent event) {
      super.processTerminated(event);
      exitCode = event.getExitCode();
      ended.countDown();
    }
  };

  public CapturingProcessHandler(Process process, Charset charset, String commandLine) {
    super(process, commandLine);
    addProcessListener(output);
  }

  /** Starts reading the process and waits for its end; cancelling [indicator] stops the process. */
  public ProcessOutput runProcessWithProgressIndicator(ProgressIndicator indicator) {
    startNotify();
    try {
      while (!ended.await(100, TimeUnit.MILLISECONDS)) {
        if (indicator.isCanceled()) {
          destroyProcess();
          ended.await();
        }
      }
    }
    catch (InterruptedException e) {
      destroyProcess();
      Thread.currentThread().interrupt();
    }
    return output.getOutput();
  }

  /** The exit code; null until the process ended. */
  public Integer getExitCode() {
    return exitCode;
  }
}
