// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.presentation;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoType;

import java.util.function.Function;

/** Presents types as code in [file] would write them; the stand-in keeps them as written. */
public class GoContextAwarePresentationFunction implements Function<GoType, String> {
  private final GoFile file;

  public GoContextAwarePresentationFunction(GoFile file) {
    this.file = file;
  }

  public GoFile getFile() {
    return file;
  }

  @Override
  public String apply(GoType type) {
    return type.getText();
  }
}
