// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.completion.CompletionType;

public interface CompletionContext {
  CompletionType getCompletionType();

  int getInvocationCount();
}
