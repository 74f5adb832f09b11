// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.refactoring.listeners;

import com.intellij.util.messages.Topic;

/** Hears refactorings being undone and redone. */
public interface RefactoringEventListener {
  Topic<RefactoringEventListener> REFACTORING_EVENT_TOPIC = Topic.create("REFACTORING_EVENT_TOPIC", RefactoringEventListener.class);

  default void undoRefactoring(String refactoringId) {
  }

  default void redoRefactoring(String refactoringId) {
  }
}
