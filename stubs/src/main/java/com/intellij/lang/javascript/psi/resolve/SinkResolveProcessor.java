// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.List;

/** Hands each declaration it is shown to its sink. */
public class SinkResolveProcessor<T extends ResolveResultSink> implements PsiScopeProcessor {
  private final String name;
  private final T sink;
  private final AccessibilityProcessingHandler accessibilityProcessingHandler = new AccessibilityProcessingHandler();
  private JSClass classScope;

  public SinkResolveProcessor(String name, T sink) {
    this.name = name;
    this.sink = sink;
  }

  public AccessibilityProcessingHandler getAccessibilityProcessingHandler() {
    return accessibilityProcessingHandler;
  }

  /** Declarations are looked up in [clazz]. */
  public void configureClassScope(JSClass clazz) {
    classScope = clazz;
  }

  @Override
  public boolean execute(PsiElement element, ResolveState state) {
    return sink.addResult(element);
  }

  public List<ResolveResult> getResultsAsResolveResults() {
    List<ResolveResult> results = new ArrayList<>();
    for (PsiElement element : sink.getResults()) results.add(() -> element);
    return results;
  }

  /** Whether static members count. */
  public static class AccessibilityProcessingHandler {
    private boolean processStatics;

    public void setProcessStatics(boolean processStatics) {
      this.processStatics = processStatics;
    }
  }
}
