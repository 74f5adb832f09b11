// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;

/** A panel built by the UI DSL; apply() and reset() move bound values between its components and their properties. */
public class DialogPanel extends JPanel {
  private final List<Runnable> applyCallbacks = new ArrayList<>();
  private final List<Runnable> resetCallbacks = new ArrayList<>();

  public void registerCallbacks(Runnable apply, Runnable reset) {
    applyCallbacks.add(apply);
    resetCallbacks.add(reset);
  }

  private final List<java.util.function.BooleanSupplier> modifiedCallbacks = new ArrayList<>();

  /** Also tells whether the bound component differs from its property. */
  public void registerCallbacks(Runnable apply, Runnable reset, java.util.function.BooleanSupplier isModified) {
    registerCallbacks(apply, reset);
    modifiedCallbacks.add(isModified);
  }

  public boolean isModified() {
    return modifiedCallbacks.stream().anyMatch(java.util.function.BooleanSupplier::getAsBoolean);
  }

  public void apply() {
    applyCallbacks.forEach(Runnable::run);
  }

  public void reset() {
    resetCallbacks.forEach(Runnable::run);
  }
}
