// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A handler with no process: the text handed to it goes to its listeners; destroying it ends it. */
public class NopProcessHandler extends ProcessHandler {
  private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
  private volatile boolean terminated;

  @Override
  public void addProcessListener(ProcessListener listener) {
    listeners.add(listener);
  }

  @Override
  public void startNotify() {
    ProcessEvent event = new ProcessEvent(null, null, 0);
    listeners.forEach(l -> l.startNotified(event));
  }

  @Override
  public void notifyTextAvailable(String text, Key<?> outputType) {
    ProcessEvent event = new ProcessEvent(null, text, 0);
    listeners.forEach(l -> l.onTextAvailable(event, outputType));
  }

  @Override
  public boolean isProcessTerminated() {
    return terminated;
  }

  @Override
  public void destroyProcess() {
    if (terminated) return;
    terminated = true;
    ProcessEvent event = new ProcessEvent(null, null, 0);
    listeners.forEach(l -> l.processTerminated(event));
  }
}
