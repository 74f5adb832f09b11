// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang;

import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

/** Keeps an external annotator from running on a file. */
public interface ExternalAnnotatorsFilter {
  ExtensionPointName<ExternalAnnotatorsFilter> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.daemon.externalAnnotatorsFilter");

  boolean isProhibited(ExternalAnnotator<?, ?> annotator, PsiFile file);
}
