// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;

/** Shows a proposal by its name, its type and a note that it is similar to another name. */
public class JSLookupElementRenderer extends LookupElementRenderer<LookupElement> {
  private final String name;
  private final String typeText;
  private final String similarName;

  public JSLookupElementRenderer(String name, String typeText, String similarName) {
    this.name = name;
    this.typeText = typeText;
    this.similarName = similarName;
  }

  @Override
  public void renderElement(LookupElement element, LookupElementPresentation presentation) {
    presentation.setItemText(name);
    presentation.setTypeText(typeText);
    if (similarName != null) presentation.setTailText(" (" + similarName + ")");
  }
}
