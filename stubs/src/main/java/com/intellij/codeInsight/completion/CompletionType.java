// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

public enum CompletionType {
  BASIC, SMART, CLASS_NAME
}
