// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.annotation;

/** Takes the annotations an annotator makes for a file. */
public interface AnnotationHolder {
  AnnotationBuilder newAnnotation(HighlightSeverity severity, String message);

  AnnotationBuilder newSilentAnnotation(HighlightSeverity severity);

  /** True when annotations go to a batch inspection run rather than an editor. */
  default boolean isBatchMode() {
    return false;
  }

  /** The session of the file being annotated. */
  default AnnotationSession getCurrentAnnotationSession() {
    throw new UnsupportedOperationException("no annotation session");
  }
}
