// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

public final class ModalityState {
  private static final ModalityState NON_MODAL = new ModalityState();

  public static ModalityState nonModal() {
    return NON_MODAL;
  }

  public static ModalityState any() {
    return NON_MODAL;
  }

  public static ModalityState current() {
    return NON_MODAL;
  }

  public static ModalityState defaultModalityState() {
    return NON_MODAL;
  }
}
