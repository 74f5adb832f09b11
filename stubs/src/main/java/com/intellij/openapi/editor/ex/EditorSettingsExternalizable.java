// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.ex;

/** Editor settings; the stand-in keeps the defaults. */
public class EditorSettingsExternalizable {
  private static final EditorSettingsExternalizable INSTANCE = new EditorSettingsExternalizable();
  private int tooltipsDelay = 500;

  public static EditorSettingsExternalizable getInstance() {
    return INSTANCE;
  }

  public int getTooltipsDelay() {
    return tooltipsDelay;
  }

  public void setTooltipsDelay(int delay) {
    tooltipsDelay = delay;
  }
}
