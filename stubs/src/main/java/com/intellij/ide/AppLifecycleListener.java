// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide;

import java.util.List;

/** Told of the application's start and end. */
public interface AppLifecycleListener {
  com.intellij.util.messages.Topic<AppLifecycleListener> TOPIC =
    new com.intellij.util.messages.Topic<>("Application lifecycle notifications", AppLifecycleListener.class);

  default void appFrameCreated(List<String> commandLineArgs) {
  }
}
