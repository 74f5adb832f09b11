// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.intention;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An action that changes files; its previews run on copies. */
public interface FileModifier {
  /** Marks a field that may be kept as is when the action is copied for a preview. */
  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.FIELD, ElementType.PARAMETER})
  @interface SafeFieldForPreview {
  }
}
