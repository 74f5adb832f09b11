// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.openapi.util.Key;

/** Collects a process's output. */
public class OutputListener implements ProcessListener {
  private final ProcessOutput output = new ProcessOutput();

  @Override
  public void onTextAvailable(ProcessEvent event, Key<?> outputType) {
    if (ProcessOutputType.isStdout(outputType)) output.appendStdout(event.getText());
    else if (ProcessOutputType.isStderr(outputType)) output.appendStderr(event.getText());
  }

  @Override
  public void processTerminated(ProcessEvent event) {
    output.setExitCode(event.getExitCode());
  }

  public ProcessOutput getOutput() {
    return output;
  }
}
