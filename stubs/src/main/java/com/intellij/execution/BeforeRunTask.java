// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

import com.intellij.openapi.util.Key;

/** A step run before a run configuration starts, of the kind its provider id names. */
public abstract class BeforeRunTask<T extends BeforeRunTask<?>> {
  private final Key<T> providerId;
  private boolean enabled = true;

  protected BeforeRunTask(Key<T> providerId) {
    this.providerId = providerId;
  }

  public Key<T> getProviderId() {
    return providerId;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
