// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.diagnostic;

/** Names the class that errors and usage of this object are reported under. */
public interface ReportingClassSubstitutor {
  Class<?> getSubstitutedClass();
}
