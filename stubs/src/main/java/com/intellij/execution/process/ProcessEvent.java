// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.process;

public class ProcessEvent {
  /**
   * Typed as BaseProcessHandler rather than the platform's ProcessHandler, so events of handlers
   * with no process carry null here.
   */
  private final BaseProcessHandler<?> handler;
  private final String text;
  private final int exitCode;

  public ProcessEvent(BaseProcessHandler<?> handler, String text, int exitCode) {
    this.handler = handler;
    this.text = text;
    this.exitCode = exitCode;
  }

  public ProcessEvent(BaseProcessHandler<?> handler, String text) {
    this(handler, text, 0);
  }

  public BaseProcessHandler<?> getProcessHandler() {
    return handler;
  }

  public String getText() {
    return text;
  }

  public int getExitCode() {
    return exitCode;
  }
}
