// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.components;

import java.lang.annotation.*;

/** A file a persistent component's state is saved to, relative to the host's options folder. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Storage {
  String value() default "";
}
