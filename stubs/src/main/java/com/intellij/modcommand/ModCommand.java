// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.modcommand;

import com.intellij.psi.PsiElement;

import java.util.function.Consumer;

/** What a quick fix does, to be performed by the host. */
public interface ModCommand {
  /** Performs the command; returns the error message, or null. */
  String execute();

  static ModCommand nop() {
    return () -> null;
  }

  static ModCommand error(String message) {
    return () -> message;
  }

  /** Changes the PSI of [context]'s file through [updater], given the element to change. */
  static <E extends PsiElement> ModCommand psiUpdate(E context, Consumer<E> updater) {
    return () -> {
      updater.accept(context);
      return null;
    };
  }
}
