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

  public void addParameter(String parameter) {
    parameters.add(parameter);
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
