// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

import com.intellij.ide.host.HostApplication;

public final class ApplicationManager {
  private ApplicationManager() {
  }

  public static Application getApplication() {
    return HostApplication.getInstance();
  }
}
