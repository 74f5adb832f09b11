// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target;

import com.intellij.openapi.progress.ProgressIndicator;

import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

/** A prepared target: its volumes, its forwarded ports, and the processes it starts. */
public abstract class TargetEnvironment {
  private final TargetEnvironmentRequest request;

  protected TargetEnvironment(TargetEnvironmentRequest request) {
    this.request = request;
  }

  public TargetEnvironmentRequest getRequest() {
    return request;
  }

  public abstract Map<UploadRoot, UploadableVolume> getUploadVolumes();

  public abstract Map<DownloadRoot, DownloadableVolume> getDownloadVolumes();

  public abstract Map<TargetPortBinding, ResolvedPortBinding> getTargetPortBindings();

  public abstract Process createProcess(TargetedCommandLine commandLine, ProgressIndicator indicator) throws com.intellij.execution.ExecutionException;

  /** Where a volume goes on the target: a fixed path, or a temporary folder the environment makes. */
  public abstract static class TargetPath {
    public static final class Persistent extends TargetPath {
      private final String absolutePath;

      public Persistent(String absolutePath) {
        this.absolutePath = absolutePath;
      }

      public String getAbsolutePath() {
        return absolutePath;
      }
    }

    public static final class Temporary extends TargetPath {
      private final String hint;
      private final String prefix;
      private final String parentDirectory;

      public Temporary() {
        this(null, null, null);
      }

      public Temporary(String hint, String prefix, String parentDirectory) {
        this.hint = hint;
        this.prefix = prefix;
        this.parentDirectory = parentDirectory;
      }

      public String getHint() {
        return hint;
      }

      public String getPrefix() {
        return prefix;
      }

      public String getParentDirectory() {
        return parentDirectory;
      }
    }
  }

  /** A local folder to upload to the target. */
  public static final class UploadRoot {
    private final Path localRootPath;
    private final TargetPath targetRootPath;
    private Map<String, Object> volumeData;

    public UploadRoot(Path localRootPath, TargetPath targetRootPath) {
      this.localRootPath = localRootPath;
      this.targetRootPath = targetRootPath;
    }

    public Path getLocalRootPath() {
      return localRootPath;
    }

    public TargetPath getTargetRootPath() {
      return targetRootPath;
    }

    /** Settings of the target's kind for the volume. */
    public Map<String, Object> getVolumeData() {
      return volumeData;
    }

    public void setVolumeData(Map<String, Object> volumeData) {
      this.volumeData = volumeData;
    }
  }

  /** A target folder to download (to [localRootPath], or a temporary local folder when null). */
  public static final class DownloadRoot {
    private final Path localRootPath;
    private final TargetPath targetRootPath;

    public DownloadRoot(Path localRootPath, TargetPath targetRootPath) {
      this.localRootPath = localRootPath;
      this.targetRootPath = targetRootPath;
    }

    public Path getLocalRootPath() {
      return localRootPath;
    }

    public TargetPath getTargetRootPath() {
      return targetRootPath;
    }
  }

  /** A port of the target reached from a local port (any free one when null). */
  public static final class TargetPortBinding {
    private final Integer local;
    private final int target;

    public TargetPortBinding(Integer local, int target) {
      this.local = local;
      this.target = target;
    }

    public Integer getLocal() {
      return local;
    }

    public int getTarget() {
      return target;
    }
  }

  public record HostPort(String host, int port) {
    public int getPort() {
      return port;
    }
  }

  /** Where a bound port is reached locally and on the target. */
  public record ResolvedPortBinding(HostPort localEndpoint, HostPort targetEndpoint) {
    public HostPort getLocalEndpoint() {
      return localEndpoint;
    }
  }

  /** A folder present both locally and on the target. */
  public interface Volume {
    Path getLocalRoot();

    String getTargetRoot();

    /** The target path of [relativePath] under the volume's root. */
    String resolveTargetPath(String relativePath) throws java.io.IOException;
  }

  public interface UploadableVolume extends Volume {
    void upload(String relativePath, TargetProgressIndicator targetProgressIndicator) throws java.io.IOException;
  }

  public interface DownloadableVolume extends Volume {
    void download(String relativePath, ProgressIndicator progressIndicator) throws java.io.IOException;
  }

  static String join(String root, String relativePath, char separator) {
    Objects.requireNonNull(root);
    if (relativePath.isEmpty() || relativePath.equals(".")) return root;
    return root.endsWith(String.valueOf(separator)) ? root + relativePath : root + separator + relativePath;
  }
}
