// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

/** A token released when the work it guards is done. */
public abstract class AccessToken implements AutoCloseable {
  public static final AccessToken EMPTY_ACCESS_TOKEN = new AccessToken() {
    @Override
    public void finish() {
    }
  };

  public abstract void finish();

  @Override
  public final void close() {
    finish();
  }
}
