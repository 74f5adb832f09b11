// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A command line being built for a (here always local) target: executable, parameters, environment. */
public class TargetedCommandLineBuilder {
  private final List<String> parameters = new ArrayList<>();
  private final Map<String, String> environment = new LinkedHashMap<>();
  private String exePath;
  private String workingDirectory;
  private java.nio.charset.Charset charset = java.nio.charset.StandardCharsets.UTF_8;

  public TargetedCommandLineBuilder() {
  }

  /**
   * The request is ignored in this stub, whereas the platform's builder keeps it so that values
   * can be resolved against the target.
   */
  public TargetedCommandLineBuilder(TargetEnvironmentRequest request) {
  }

  public void setExePath(String exePath) {
    this.exePath = exePath;
  }

  public void addParameters(List<String> parameters) {
    this.parameters.addAll(parameters);
  }

  public void setWorkingDirectory(String workingDirectory) {
    this.workingDirectory = workingDirectory;
  }

  public void setCharset(java.nio.charset.Charset charset) {
    this.charset = charset;
  }

  public TargetedCommandLine build() {
    return new TargetedCommandLine(exePath, parameters, workingDirectory, environment, charset);
  }

  public List<String> getParameters() {
    return parameters;
  }

  public void addEnvironmentVariable(String name, String value) {
    environment.put(name, value);
  }

  public Map<String, String> getEnvironmentVariables() {
    return environment;
  }
}
