// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A command line for a target: executable, parameters, working directory, environment and charset. */
public final class TargetedCommandLine {
  private final String exePath;
  private final List<String> parameters;
  private final String workingDirectory;
  private final Map<String, String> environment;
  private final Charset charset;

  TargetedCommandLine(String exePath, List<String> parameters, String workingDirectory, Map<String, String> environment, Charset charset) {
    this.exePath = exePath;
    this.parameters = List.copyOf(parameters);
    this.workingDirectory = workingDirectory;
    this.environment = Map.copyOf(environment);
    this.charset = charset;
  }

  /** The executable then the parameters. */
  public List<String> collectCommandsSynchronously() {
    List<String> commands = new ArrayList<>();
    commands.add(exePath);
    commands.addAll(parameters);
    return commands;
  }

  public String getWorkingDirectory() {
    return workingDirectory;
  }

  public Map<String, String> getEnvironmentVariables() {
    return environment;
  }

  public Charset getCharset() {
    return charset;
  }

  /** The command as text for people: parameters with spaces quoted. */
  public String getCommandPresentation(TargetEnvironment target) {
    StringBuilder result = new StringBuilder();
    for (String command : collectCommandsSynchronously()) {
      if (result.length() > 0) result.append(' ');
      result.append(command.isEmpty() || command.contains(" ") ? '"' + command + '"' : command);
    }
    return result.toString();
  }
}
