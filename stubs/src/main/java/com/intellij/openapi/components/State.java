// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.components;

import java.lang.annotation.*;

/** Names a persistent component's state and the storages the host saves it to. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface State {
  String name();

  Storage[] storages() default {};
}
