// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** Builds one annotation; nothing is shown until [create]. */
public interface AnnotationBuilder {
  AnnotationBuilder range(TextRange range);

  AnnotationBuilder range(PsiElement element);

  /** The colours of the annotated text; the stand-in host paints none. */
  default AnnotationBuilder textAttributes(com.intellij.openapi.editor.colors.TextAttributesKey key) {
    return this;
  }

  AnnotationBuilder withFix(IntentionAction fix);

  /** The group of the annotation; the stand-in host has no problems view that groups them. */
  default AnnotationBuilder problemGroup(ProblemGroup problemGroup) {
    return this;
  }

  FixBuilder newLocalQuickFix(LocalQuickFix fix, ProblemDescriptor problemDescriptor);

  void create();

  interface FixBuilder {
    /** The inspection whose settings the fix belongs to; the stand-in host shows no fix options. */
    default FixBuilder key(com.intellij.codeInsight.daemon.HighlightDisplayKey key) {
      return this;
    }

    AnnotationBuilder registerFix();
  }
}
