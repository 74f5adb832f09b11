// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

/** Traces of repeated computations; the stand-in logs them when the system property idea.log.idempotence is set. */
public final class IdempotenceChecker {
  public static boolean isLoggingEnabled() {
    return Boolean.getBoolean("idea.log.idempotence");
  }

  public static void logTrace(String message) {
    if (isLoggingEnabled()) com.intellij.openapi.diagnostic.Logger.getInstance(IdempotenceChecker.class).info(message);
  }
}
