// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target;

import java.nio.file.Path;

/** A target reached through an execution environment (a container, a remote machine). */
public abstract class EelTargetEnvironment extends TargetEnvironment {
  protected EelTargetEnvironment(TargetEnvironmentRequest request) {
    super(request);
  }

  /** A volume of such a target, whose target root is a path of that environment. */
  public abstract static class EelVolume implements UploadableVolume {
    public abstract Path targetRootPath();
  }
}
