// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiFile;

/**
 * An annotator that runs an external tool: information is collected from the file, the tool runs on it in the
 * background, and the result is applied to the file's annotations.
 */
public abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
  public InitialInfoType collectInformation(PsiFile file) {
    return null;
  }

  public AnnotationResultType doAnnotate(InitialInfoType collectedInfo) {
    return null;
  }

  public void apply(PsiFile file, AnnotationResultType annotationResult, AnnotationHolder holder) {
  }

  /** The short name of the batch inspection that shares this annotator's settings, or null. */
  public String getPairedBatchInspectionShortName() {
    return null;
  }
}
