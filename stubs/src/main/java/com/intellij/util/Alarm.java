// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Timer;

/** Runs requests after a delay on the Swing thread; pending requests are dropped on cancel or dispose. */
public class Alarm implements Disposable {
  public enum ThreadToUse { SWING_THREAD, POOLED_THREAD }

  private final List<Timer> timers = new ArrayList<>();
  private boolean disposed;

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
    if (parentDisposable != null) Disposer.register(parentDisposable, this);
  }

  public synchronized void addRequest(Runnable request, int delayMillis) {
    if (disposed) return;
    Timer timer = new Timer(delayMillis, null);
    timer.addActionListener(e -> {
      synchronized (this) {
        timers.remove(timer);
      }
      request.run();
    });
    timer.setRepeats(false);
    timers.add(timer);
    timer.start();
  }

  public synchronized int cancelAllRequests() {
    int count = timers.size();
    timers.forEach(Timer::stop);
    timers.clear();
    return count;
  }

  @Override
  public synchronized void dispose() {
    disposed = true;
    cancelAllRequests();
  }
}
