// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target.local;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local machine as a target: an upload root is its own local folder (a persistent target path is where it is
 * copied), a download root a local folder, a port is reached as it is, and processes start here.
 */
public class LocalTargetEnvironment extends TargetEnvironment {
  private final Map<UploadRoot, UploadableVolume> uploadVolumes = new LinkedHashMap<>();
  private final Map<DownloadRoot, DownloadableVolume> downloadVolumes = new LinkedHashMap<>();
  private final Map<TargetPortBinding, ResolvedPortBinding> portBindings = new LinkedHashMap<>();

  public LocalTargetEnvironment(LocalTargetEnvironmentRequest request) {
    super(request);
    for (UploadRoot root : request.getUploadVolumes()) {
      Path target = root.getTargetRootPath() instanceof TargetPath.Persistent p ? Path.of(p.getAbsolutePath()) : root.getLocalRootPath();
      uploadVolumes.put(root, new LocalVolume(root.getLocalRootPath(), target));
    }
    for (DownloadRoot root : request.getDownloadVolumes()) {
      Path local = root.getLocalRootPath() != null ? root.getLocalRootPath() : temporaryFolder();
      Path target = root.getTargetRootPath() instanceof TargetPath.Persistent p ? Path.of(p.getAbsolutePath()) : local;
      downloadVolumes.put(root, new LocalVolume(local, target));
    }
    for (TargetPortBinding binding : request.getTargetPortBindings()) {
      int local = binding.getLocal() != null ? binding.getLocal() : binding.getTarget();
      portBindings.put(binding, new ResolvedPortBinding(new HostPort("127.0.0.1", local), new HostPort("127.0.0.1", binding.getTarget())));
    }
  }

  private static Path temporaryFolder() {
    try {
      return Files.createTempDirectory("target-download");
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public Map<UploadRoot, UploadableVolume> getUploadVolumes() {
    return uploadVolumes;
  }

  @Override
  public Map<DownloadRoot, DownloadableVolume> getDownloadVolumes() {
    return downloadVolumes;
  }

  @Override
  public Map<TargetPortBinding, ResolvedPortBinding> getTargetPortBindings() {
    return portBindings;
  }

  /** Starts the command here with the machine's environment plus the command line's. */
  @Override
  public Process createProcess(TargetedCommandLine commandLine, ProgressIndicator indicator) throws ExecutionException {
    ProcessBuilder builder = new ProcessBuilder(commandLine.collectCommandsSynchronously());
    if (commandLine.getWorkingDirectory() != null) builder.directory(new java.io.File(commandLine.getWorkingDirectory()));
    builder.environment().putAll(commandLine.getEnvironmentVariables());
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }

  /** A local folder and where it is on the target (the same folder unless a persistent path was asked for). */
  private record LocalVolume(Path localRoot, Path targetRoot) implements UploadableVolume, DownloadableVolume {
    @Override
    public Path getLocalRoot() {
      return localRoot;
    }

    @Override
    public String getTargetRoot() {
      return targetRoot.toString();
    }

    @Override
    public String resolveTargetPath(String relativePath) {
      return targetRoot.resolve(relativePath).normalize().toString();
    }

    /** Copies the file or folder at [relativePath] to the target root when that is another folder. */
    @Override
    public void upload(String relativePath, TargetProgressIndicator targetProgressIndicator) throws IOException {
      copy(localRoot.resolve(relativePath), targetRoot.resolve(relativePath));
    }

    /** Copies the file or folder at [relativePath] from the target root when that is another folder. */
    @Override
    public void download(String relativePath, ProgressIndicator progressIndicator) throws IOException {
      copy(targetRoot.resolve(relativePath), localRoot.resolve(relativePath));
    }

    private static void copy(Path from, Path to) throws IOException {
      if (from.normalize().equals(to.normalize()) || !Files.exists(from)) return;
      try (var paths = Files.walk(from)) {
        for (Path source : (Iterable<Path>)paths::iterator) {
          Path target = to.resolve(from.relativize(source).toString());
          if (Files.isDirectory(source)) Files.createDirectories(target);
          else {
            Files.createDirectories(target.getParent());
            Files.copy(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }
}
