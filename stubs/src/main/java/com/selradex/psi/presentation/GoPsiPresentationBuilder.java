// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.presentation;

import com.intellij.psi.PsiElement;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;

import java.util.function.Function;

/** Builds the text shown for a type: its parts through the presentation function, bodies optionally elided. */
public final class GoPsiPresentationBuilder {
  private boolean withoutBodies;
  private Function<GoType, String> function = GoType::getText;

  public static GoPsiPresentationBuilder create() {
    return new GoPsiPresentationBuilder();
  }

  /** Shows struct and interface types as struct{...} and interface{...}. */
  public GoPsiPresentationBuilder withoutStructureAndInterfaceContent() {
    withoutBodies = true;
    return this;
  }

  public GoPsiPresentationBuilder withPresentationFunction(Function<GoType, String> function) {
    this.function = function;
    return this;
  }

  public String build(GoType type) {
    if (type == null) return "";
    if (withoutBodies && type instanceof GoStructType) return "struct{...}";
    if (withoutBodies && type instanceof GoInterfaceType) return "interface{...}";
    if (!withoutBodies || type.getFirstChild() == null) return function.apply(type);
    StringBuilder text = new StringBuilder();
    for (PsiElement child = type.getFirstChild(); child != null; child = child.getNextSibling()) {
      text.append(child instanceof GoType part ? build(part) : child.getText());
    }
    return text.toString();
  }
}
