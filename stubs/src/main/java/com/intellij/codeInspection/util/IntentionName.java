// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks the text of an intention. */
@Retention(RetentionPolicy.CLASS)
public @interface IntentionName {
}
