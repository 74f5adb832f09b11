// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
  private static final Separator INSTANCE = new Separator();

  public static Separator getInstance() {
    return INSTANCE;
  }

  public static Separator create() {
    return INSTANCE;
  }

  /** A separator with a title. */
  public static Separator create(String text) {
    Separator separator = new Separator();
    separator.getTemplatePresentation().setText(text);
    return separator;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
