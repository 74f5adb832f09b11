// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(Class<T> serviceClass);

  default <T> T getServiceIfCreated(Class<T> serviceClass) {
    return getService(serviceClass);
  }

  boolean isDisposed();

  /** Holds once this is disposed. */
  default com.intellij.openapi.util.Condition<?> getDisposed() {
    return o -> isDisposed();
  }

  /** The message bus of this project or application. */
  default com.intellij.util.messages.MessageBus getMessageBus() {
    return com.intellij.util.messages.MessageBus.of(this);
  }
}
