// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

/** An operation that cannot be done on this PSI. */
public class IncorrectOperationException extends RuntimeException {
  public IncorrectOperationException(String message) {
    super(message);
  }
}
