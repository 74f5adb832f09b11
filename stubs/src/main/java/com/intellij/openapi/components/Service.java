// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.components;

import java.lang.annotation.*;

/** Marks a light service: created on first request without a plugin.xml entry. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
  Level[] value() default {};

  enum Level { APP, PROJECT }
}
