// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.execution;

import com.intellij.util.io.BaseOutputReader;

import java.util.function.Consumer;

public final class NodeTargetRunOptions {
  private BaseOutputReader.Options processReaderOptions;

  /**
   * The debug flag and port are dropped here, so options made this way never start node under a
   * debugger; the real options keep them for debugging the run.
   */
  public static NodeTargetRunOptions of(boolean debug, Object debugPort, Consumer<NodeTargetRunOptions> configurator) {
    NodeTargetRunOptions options = new NodeTargetRunOptions();
    configurator.accept(options);
    return options;
  }

  public BaseOutputReader.Options getProcessReaderOptions() {
    return processReaderOptions;
  }

  public void setProcessReaderOptions(BaseOutputReader.Options options) {
    processReaderOptions = options;
  }
}
