// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.process;

/** Owns a running process: listeners hear its output and end; it can be stopped. */
public abstract class ProcessHandler {
  public abstract void addProcessListener(ProcessListener listener);

  public abstract void startNotify();

  public abstract boolean isProcessTerminated();

  public abstract void destroyProcess();

  /** Hands [text] to the listeners as output of [outputType]; a handler without listeners drops it. */
  public void notifyTextAvailable(String text, com.intellij.openapi.util.Key<?> outputType) {
  }

  /** The process's standard input, or null when it has none. */
  public java.io.OutputStream getProcessInput() {
    return null;
  }
}
