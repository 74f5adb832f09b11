// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.*;

/** A program, its parameters, working directory and environment. */
public class GeneralCommandLine {
  private final List<String> command = new ArrayList<>();
  private File workDirectory;
  private final Map<String, String> environment = new LinkedHashMap<>();

  public GeneralCommandLine(List<String> command) {
    this.command.addAll(command);
  }

  public GeneralCommandLine(String... command) {
    this(Arrays.asList(command));
  }

  public String getExePath() {
    return command.isEmpty() ? null : command.get(0);
  }

  /**
   * Gives a live List view of the command after the program, where the platform returns a
   * ParametersList object.
   */
  public List<String> getParametersList() {
    return command.subList(Math.min(1, command.size()), command.size());
  }

  public GeneralCommandLine withParameters(List<String> parameters) {
    command.addAll(parameters);
    return this;
  }

  public GeneralCommandLine addParameters(List<String> parameters) {
    return withParameters(parameters);
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    workDirectory = path == null ? null : new File(path);
    return this;
  }

  public File getWorkDirectory() {
    return workDirectory;
  }

  public Map<String, String> getEnvironment() {
    return environment;
  }

  public String getCommandLineString() {
    // Joins the parts with bare spaces, unlike the platform, which quotes a parameter that holds
    // spaces.
    return String.join(" ", command);
  }

  public Process createProcess() throws ExecutionException {
    ProcessBuilder builder = new ProcessBuilder(command);
    if (workDirectory != null) builder.directory(workDirectory);
    builder.environment().putAll(environment);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot run " + getCommandLineString(), e);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
