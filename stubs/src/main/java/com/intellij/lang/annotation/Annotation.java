// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.annotation;

import com.intellij.openapi.util.TextRange;

import java.util.List;

/** A created annotation: severity, range, message and its fixes (intentions and quick fixes). */
public record Annotation(HighlightSeverity severity, TextRange range, String message, List<Object> fixes) {
}
