// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/** Starts code completion in an editor; the stand-in host has no completion popup and refuses. */
public class CodeCompletionHandlerBase {
  private final CompletionType type;

  private CodeCompletionHandlerBase(CompletionType type) {
    this.type = type;
  }

  public static CodeCompletionHandlerBase createHandler(CompletionType type) {
    return new CodeCompletionHandlerBase(type);
  }

  public void invokeCompletion(Project project, Editor editor) {
    throw new UnsupportedOperationException("no " + type + " completion in the stand-in host");
  }
}
