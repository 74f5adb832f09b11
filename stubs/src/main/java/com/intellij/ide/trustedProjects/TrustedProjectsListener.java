// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.trustedProjects;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

/** Told when the user trusts or stops trusting a project. */
public interface TrustedProjectsListener {
  Topic<TrustedProjectsListener> TOPIC = new Topic<>("trusted projects", TrustedProjectsListener.class);

  default void onProjectTrusted(Project project) {
  }

  default void onProjectUntrusted(Project project) {
  }
}
