// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.process;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;

import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs a process to its end, keeping what it printed. */
public class CapturingProcessHandler extends OSProcessHandler {
  private final ProcessOutput output = new ProcessOutput();
  private final CountDownLatch ended = new CountDownLatch(1);
  private volatile Integer exitCode;

  public CapturingProcessHandler(Process process, Charset charset, String commandLine) {
    super(process, commandLine);
    addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key<?> outputType) {
        if (ProcessOutputType.isStdout(outputType)) output.appendStdout(event.getText());
        else if (ProcessOutputType.isStderr(outputType)) output.appendStderr(event.getText());
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        exitCode = event.getExitCode();
        output.setExitCode(event.getExitCode());
        ended.countDown();
      }
    });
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
    return output;
  }

  /** The exit code; null until the process ended. */
  public Integer getExitCode() {
    return exitCode;
  }
}
