// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.messages;

/** Subscriptions made through one connection. */
public interface SimpleMessageBusConnection {
  <L> void subscribe(Topic<L> topic, L handler);

  void disconnect();
}
