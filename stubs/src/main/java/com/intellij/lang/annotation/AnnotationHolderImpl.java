// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** Collects the annotations made while annotators are run over a tree. */
public class AnnotationHolderImpl implements AnnotationHolder {
  private final List<Annotation> annotations = new ArrayList<>();
  private PsiElement current;

  /** Shows [annotator] every element under [root], the root included. */
  public List<Annotation> runAnnotator(Annotator annotator, PsiElement root) {
    current = root;
    annotator.annotate(root, this);
    for (PsiElement child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
      runAnnotator(annotator, child);
    }
    return getAnnotations();
  }

  public List<Annotation> getAnnotations() {
    return new ArrayList<>(annotations);
  }

  @Override
  public AnnotationBuilder newAnnotation(HighlightSeverity severity, String message) {
    return new Builder(severity, message, current == null ? null : current.getTextRange());
  }

  @Override
  public AnnotationSession getCurrentAnnotationSession() {
    return new AnnotationSession(current == null ? null : current.getContainingFile());
  }

  @Override
  public AnnotationBuilder newSilentAnnotation(HighlightSeverity severity) {
    return newAnnotation(severity, null);
  }

  private final class Builder implements AnnotationBuilder {
    private final HighlightSeverity severity;
    private final String message;
    private TextRange range;
    private final List<Object> fixes = new ArrayList<>();

    Builder(HighlightSeverity severity, String message, TextRange range) {
      this.severity = severity;
      this.message = message;
      this.range = range;
    }

    @Override
    public AnnotationBuilder range(TextRange range) {
      this.range = range;
      return this;
    }

    @Override
    public AnnotationBuilder range(PsiElement element) {
      return range(element.getTextRange());
    }

    @Override
    public AnnotationBuilder withFix(IntentionAction fix) {
      fixes.add(fix);
      return this;
    }

    @Override
    public FixBuilder newLocalQuickFix(LocalQuickFix fix, ProblemDescriptor problemDescriptor) {
      return () -> {
        fixes.add(fix);
        return this;
      };
    }

    @Override
    public void create() {
      // Records the annotation as built, with no check that its range lies inside the element
      // being annotated, which the platform's builder enforces.
      annotations.add(new Annotation(severity, range, message, List.copyOf(fixes)));
    }
  }
}
