// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.process;

/** What a process printed and its exit code. */
public class ProcessOutput {
  private final StringBuilder stdout = new StringBuilder();
  private final StringBuilder stderr = new StringBuilder();
  private int exitCode;

  public synchronized void appendStdout(String text) { stdout.append(text); }

  public synchronized void appendStderr(String text) { stderr.append(text); }

  public synchronized String getStdout() { return stdout.toString(); }

  public synchronized String getStderr() { return stderr.toString(); }

  public int getExitCode() { return exitCode; }

  public void setExitCode(int exitCode) { this.exitCode = exitCode; }
}
