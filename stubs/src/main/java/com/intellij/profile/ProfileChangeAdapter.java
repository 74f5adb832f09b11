// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.profile;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.util.messages.Topic;

/** Hears inspection profile changes. */
public abstract class ProfileChangeAdapter {
  public static final Topic<ProfileChangeAdapter> TOPIC = new Topic<>("ProfileChangeAdapter", ProfileChangeAdapter.class);

  public void profileChanged(InspectionProfile profile) {
  }
}
