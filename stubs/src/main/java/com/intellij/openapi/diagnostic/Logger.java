// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

/** Logs through java.util.logging. */
public class Logger {
  private final java.util.logging.Logger delegate;

  protected Logger(String category) {
    delegate = java.util.logging.Logger.getLogger(category);
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public static Logger getInstance(Class<?> cls) {
    return new Logger("#" + cls.getName());
  }

  public boolean isDebugEnabled() {
    return delegate.isLoggable(Level.FINE);
  }

  public boolean isTraceEnabled() {
    return delegate.isLoggable(Level.FINER);
  }

  public void setLevel(Level level) {
    delegate.setLevel(level);
  }

  public void trace(String message) {
    delegate.finer(message);
  }

  public void trace(Throwable t) {
    delegate.log(Level.FINER, "", t);
  }

  public void debug(String message) {
    delegate.fine(message);
  }

  public void debug(Throwable t) {
    delegate.log(Level.FINE, "", t);
  }

  public void debug(String message, Throwable t) {
    delegate.log(Level.FINE, message, t);
  }

  public void debug(String message, Object... details) {
    if (isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(message);
      for (Object detail : details) sb.append(detail);
      delegate.fine(sb.toString());
    }
  }

  public void info(String message) {
    delegate.info(message);
  }

  public void info(String message, Throwable t) {
    delegate.log(Level.INFO, message, t);
  }

  public void info(Throwable t) {
    delegate.log(Level.INFO, "", t);
  }

  /** Logs [message] as an error when [value] is false; returns [value]. */
  public boolean assertTrue(boolean value, Object message) {
    // The platform prefixes the logged text with "Assertion failed"; here the bare message is
    // logged, and a null message logs as "null".
    if (!value) error(String.valueOf(message));
    return value;
  }

  public void warn(String message) {
    delegate.warning(message);
  }

  public void warn(String message, Throwable t) {
    delegate.log(Level.WARNING, message, t);
  }

  public void warn(Throwable t) {
    delegate.log(Level.WARNING, "", t);
  }

  public void error(String message) {
    delegate.severe(message);
  }

  public void error(String message, Throwable t) {
    delegate.log(Level.SEVERE, message, t);
  }

  public void error(Throwable t) {
    delegate.log(Level.SEVERE, "", t);
  }

  public void error(String message, String... details) {
    // Details join the message after a space, separated by commas, whereas the platform puts each
    // detail on its own line.
    delegate.severe(message + " " + String.join(", ", details));
  }
}
