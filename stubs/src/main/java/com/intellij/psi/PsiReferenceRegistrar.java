// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;

import java.util.ArrayList;
import java.util.List;

/** Collects the providers of reference contributors with the patterns of the elements they serve. */
public class PsiReferenceRegistrar {
  public record Registration(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider) {
  }

  private final List<Registration> registrations = new ArrayList<>();

  public void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider) {
    registrations.add(new Registration(pattern, provider));
  }

  public List<Registration> getRegistrations() {
    return registrations;
  }
}
