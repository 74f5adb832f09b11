// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;

public interface Application extends ComponentManager {
  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  boolean isDispatchThread();

  void invokeLater(Runnable runnable);

  /** The stand-in host knows no modal dialogs, so every modality runs like a plain invokeLater. */
  default void invokeLater(Runnable runnable, ModalityState state) {
    invokeLater(runnable);
  }

  /** Runs later unless [expired] holds by then. */
  default void invokeLater(Runnable runnable, com.intellij.openapi.util.Condition<?> expired) {
    invokeLater(() -> {
      if (!((com.intellij.openapi.util.Condition<Object>)expired).value(null)) runnable.run();
    });
  }

  default void assertWriteAccessAllowed() {
  }

  void invokeAndWait(Runnable runnable);

  void executeOnPooledThread(Runnable runnable);

  void runReadAction(Runnable runnable);

  <T> T runReadAction(Computable<T> computable);

  void runWriteAction(Runnable runnable);

  <T> T runWriteAction(Computable<T> computable);

  default boolean isReadAccessAllowed() {
    return true;
  }

  default boolean isWriteAccessAllowed() {
    return isDispatchThread();
  }

  default void assertReadAccessAllowed() {
  }
}
