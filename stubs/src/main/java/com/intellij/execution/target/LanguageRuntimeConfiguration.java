// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The settings of a language runtime on a target: where each of its volumes goes, and target-specific data. */
public abstract class LanguageRuntimeConfiguration {
  private final String typeId;
  private final Map<String, String> targetPaths = new ConcurrentHashMap<>();
  private final Map<String, Map<String, Object>> targetSpecificData = new ConcurrentHashMap<>();

  protected LanguageRuntimeConfiguration(String typeId) {
    this.typeId = typeId;
  }

  public String getTypeId() {
    return typeId;
  }

  /** The configured target path of the volume; null when none is set. */
  public String getTargetPathValue(LanguageRuntimeType.VolumeDescriptor volumeDescriptor) {
    return targetPaths.get(volumeDescriptor.getType().getId());
  }

  public void setTargetPath(LanguageRuntimeType.VolumeDescriptor volumeDescriptor, String targetPath) {
    if (targetPath == null) targetPaths.remove(volumeDescriptor.getType().getId());
    else targetPaths.put(volumeDescriptor.getType().getId(), targetPath);
  }

  /** The configured path, else a temporary folder named after the volume. */
  public TargetEnvironment.TargetPath getTargetPath(LanguageRuntimeType.VolumeDescriptor volumeDescriptor) {
    String value = getTargetPathValue(volumeDescriptor);
    if (value != null && !value.isEmpty()) return new TargetEnvironment.TargetPath.Persistent(value);
    return new TargetEnvironment.TargetPath.Temporary(volumeDescriptor.getType().getId(), volumeDescriptor.getDirectoryPrefix(), null);
  }

  public Map<String, Object> getTargetSpecificData(LanguageRuntimeType.VolumeDescriptor volumeDescriptor) {
    return targetSpecificData.get(volumeDescriptor.getType().getId());
  }

  public void setTargetSpecificData(LanguageRuntimeType.VolumeDescriptor volumeDescriptor, Map<String, Object> data) {
    if (data == null) targetSpecificData.remove(volumeDescriptor.getType().getId());
    else targetSpecificData.put(volumeDescriptor.getType().getId(), data);
  }
}
