// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.trustedProjects;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Whether the user trusts a project to run its tools. The stand-in host opens only folders it was given, so a project is trusted until marked otherwise. */
public final class TrustedProjects {
  private static final Map<String, Boolean> TRUST = new ConcurrentHashMap<>();

  public static boolean isProjectTrusted(Project project) {
    return TRUST.getOrDefault(project.getBasePath(), true);
  }

}
