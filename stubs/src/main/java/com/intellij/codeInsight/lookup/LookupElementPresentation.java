// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.lookup;

/** The texts a lookup element is shown with. */
public class LookupElementPresentation {
  private String itemText;
  private String typeText;
  private String tailText;

  public String getItemText() { return itemText; }
  public void setItemText(String text) { itemText = text; }
  public String getTypeText() { return typeText; }
  public void setTypeText(String text) { typeText = text; }
  public String getTailText() { return tailText; }
  public void setTailText(String text) { tailText = text; }
}
