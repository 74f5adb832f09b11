// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.util.io.BaseOutputReader;

/**
 * Stopping uses the inherited Process.destroy, while the platform's class first tries to stop the
 * process softly.
 */
public class KillableProcessHandler extends OSProcessHandler {
  private final BaseOutputReader.Options options;

  public KillableProcessHandler(GeneralCommandLine commandLine, BaseOutputReader.Options options) throws ExecutionException {
    super(commandLine);
    this.options = options;
  }

  @Override
  protected BaseOutputReader.Options readerOptions() {
    return options != null ? options : super.readerOptions();
  }
}
