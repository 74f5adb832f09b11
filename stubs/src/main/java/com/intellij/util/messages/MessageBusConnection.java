// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

/** Subscriptions made through one connection; they end when it is disconnected or disposed. */
public interface MessageBusConnection extends SimpleMessageBusConnection, Disposable {
  <L> void subscribe(Topic<L> topic, L handler);

  void disconnect();

  @Override
  default void dispose() {
    disconnect();
  }
}
