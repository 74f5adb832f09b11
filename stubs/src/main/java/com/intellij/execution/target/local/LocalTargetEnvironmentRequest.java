// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target.local;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetPlatform;
import com.intellij.execution.target.TargetProgressIndicator;

import java.util.LinkedHashSet;
import java.util.Set;

/** A request for the local machine: nothing to upload or forward, the volumes are the local folders. */
public class LocalTargetEnvironmentRequest implements TargetEnvironmentRequest {
  private final Set<TargetEnvironment.UploadRoot> uploadVolumes = new LinkedHashSet<>();
  private final Set<TargetEnvironment.DownloadRoot> downloadVolumes = new LinkedHashSet<>();
  private final Set<TargetEnvironment.TargetPortBinding> targetPortBindings = new LinkedHashSet<>();

  @Override
  public TargetPlatform getTargetPlatform() {
    return TargetPlatform.CURRENT;
  }

  @Override
  public String getProjectPathOnTarget() {
    return "";
  }

  @Override
  public Set<TargetEnvironment.UploadRoot> getUploadVolumes() {
    return uploadVolumes;
  }

  @Override
  public Set<TargetEnvironment.DownloadRoot> getDownloadVolumes() {
    return downloadVolumes;
  }

  @Override
  public Set<TargetEnvironment.TargetPortBinding> getTargetPortBindings() {
    return targetPortBindings;
  }

  @Override
  public LocalTargetEnvironment prepareEnvironment(TargetProgressIndicator progressIndicator) {
    return new LocalTargetEnvironment(this);
  }
}
