// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

/** Runs an external annotator as an inspection. */
public final class ExternalAnnotatorInspectionVisitor {
  private ExternalAnnotatorInspectionVisitor() {
  }

  /** Runs [annotator] over [file] at once and makes a problem of each annotation, at its range in the file. */
  public static <Init, Result> ProblemDescriptor[] checkFileWithExternalAnnotator(PsiFile file, InspectionManager manager, boolean isOnTheFly,
                                                                                  ExternalAnnotator<Init, Result> annotator) {
    Init info = annotator.collectInformation(file);
    if (info == null) return ProblemDescriptor.EMPTY_ARRAY;
    Result result = annotator.doAnnotate(info);
    if (result == null) return ProblemDescriptor.EMPTY_ARRAY;
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    annotator.apply(file, result, holder);
    List<ProblemDescriptor> problems = new ArrayList<>();
    for (Annotation annotation : holder.getAnnotations()) {
      TextRange range = annotation.range();
      problems.add(manager.createProblemDescriptor(file, range, annotation.message(), ProblemHighlightType.GENERIC_ERROR_OR_WARNING, isOnTheFly));
    }
    return problems.toArray(ProblemDescriptor.EMPTY_ARRAY);
  }
}
