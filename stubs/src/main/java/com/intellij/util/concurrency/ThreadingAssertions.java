// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ApplicationManager;

public final class ThreadingAssertions {
  /** Fails on the event dispatch thread. */
  public static void assertBackgroundThread() {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) throw new IllegalStateException("Must not run on the event dispatch thread");
  }

  public static void assertEventDispatchThread() {
    if (!ApplicationManager.getApplication().isDispatchThread()) throw new IllegalStateException("Access is allowed from the event dispatch thread only");
  }

  public static void assertReadAccess() {
    if (!ApplicationManager.getApplication().isReadAccessAllowed()) throw new IllegalStateException("Read access is required");
  }

  /** The stand-in host has no read lock to hold, so nothing can be held here. */
  public static void assertNoReadAccess() {
  }
}
