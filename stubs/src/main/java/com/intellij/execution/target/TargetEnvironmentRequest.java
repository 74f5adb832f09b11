// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target;

import java.util.Set;

/** What a run needs of a target: folders uploaded and downloaded, ports forwarded; it prepares the environment. */
public interface TargetEnvironmentRequest {
  TargetPlatform getTargetPlatform();

  /** Where the project lives on the target; empty when unknown. */
  String getProjectPathOnTarget();

  Set<TargetEnvironment.UploadRoot> getUploadVolumes();

  Set<TargetEnvironment.DownloadRoot> getDownloadVolumes();

  Set<TargetEnvironment.TargetPortBinding> getTargetPortBindings();

  TargetEnvironment prepareEnvironment(TargetProgressIndicator progressIndicator) throws com.intellij.execution.ExecutionException;
}
