// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** Collects the declarations named [name]. */
public class ResolveResultSink {
  private final PsiElement place;
  private final String name;
  private final List<PsiElement> results = new ArrayList<>();

  public ResolveResultSink(PsiElement place, String name) {
    this.place = place;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** Takes [element] when it has the sought name. */
  public boolean addResult(PsiElement element) {
    if (element instanceof com.intellij.psi.PsiNamedElement named && name.equals(named.getName())) results.add(element);
    return true;
  }

  public List<PsiElement> getResults() {
    return results;
  }
}
