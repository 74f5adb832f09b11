// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.util.io.BaseOutputReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns a started process. After startNotify, its stdout and stderr are read line by line and handed to the
 * listeners; without startNotify the streams are left to the caller.
 */
public abstract class BaseProcessHandler<T extends Process> extends ProcessHandler {
  protected final T myProcess;
  private final String commandLine;
  private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
  private volatile boolean terminated;

  protected BaseProcessHandler(T process, String commandLine) {
    myProcess = process;
    this.commandLine = commandLine;
  }

  @Override
  public java.io.OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  public T getProcess() {
    return myProcess;
  }

  public String getCommandLine() {
    return commandLine;
  }

  public void addProcessListener(ProcessListener listener) {
    listeners.add(listener);
  }

  @Override
  public void notifyTextAvailable(String text, Key<?> outputType) {
    ProcessEvent event = new ProcessEvent(this, text, 0);
    listeners.forEach(l -> l.onTextAvailable(event, outputType));
  }

  protected BaseOutputReader.Options readerOptions() {
    return BaseOutputReader.Options.BLOCKING;
  }

  public void startNotify() {
    ProcessEvent start = new ProcessEvent(this, null, 0);
    listeners.forEach(l -> l.startNotified(start));
    Thread out = reader(myProcess.getInputStream(), ProcessOutputType.STDOUT);
    Thread err = reader(myProcess.getErrorStream(), ProcessOutputType.STDERR);
    Thread waiter = new Thread(() -> {
      try {
        int code = myProcess.waitFor();
        out.join();
        err.join();
        notifyTerminated(code);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }, "process waiter: " + commandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread reader(InputStream stream, Key<?> type) {
    boolean splitToLines = readerOptions().splitToLines();
    Thread thread = new Thread(() -> {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
          // Lines come from readLine, so their breaks are dropped: with splitToLines each ends in
          // a single "\n" (CRLF included), and without it the text has no break at all, unlike the
          // platform's reader, which passes the raw chunks read.
          ProcessEvent event = new ProcessEvent(this, splitToLines ? line + "\n" : line, 0);
          listeners.forEach(l -> l.onTextAvailable(event, type));
        }
      }
      catch (IOException ignored) {
        // the stream closes when the process ends
      }
    }, "process reader: " + commandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  private void notifyTerminated(int code) {
    if (terminated) return;
    terminated = true;
    ProcessEvent event = new ProcessEvent(this, null, code);
    listeners.forEach(l -> l.processTerminated(event));
  }

  public boolean isProcessTerminated() {
    // Unlike the platform, where the handler counts as terminated only once termination is
    // notified, this also holds as soon as the process has died, before the listeners hear
    // processTerminated.
    return terminated || !myProcess.isAlive();
  }

  public void destroyProcess() {
    myProcess.destroy();
  }

  public void killProcess() {
    myProcess.destroyForcibly();
  }
}
