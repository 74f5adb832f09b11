// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target;

import com.intellij.execution.Platform;

/** The operating system family of a target. */
public final class TargetPlatform {
  public static final TargetPlatform CURRENT = new TargetPlatform(Platform.current());

  private final Platform platform;

  public TargetPlatform(Platform platform) {
    this.platform = platform;
  }

  public Platform getPlatform() {
    return platform;
  }
}
