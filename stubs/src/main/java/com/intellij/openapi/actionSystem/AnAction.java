// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class AnAction implements ActionUpdateThreadAware {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];
  private final Presentation templatePresentation = new Presentation();

  protected AnAction() {
  }

  protected AnAction(String text) {
    templatePresentation.setText(text);
  }

  protected AnAction(Icon icon) {
    templatePresentation.setIcon(icon);
  }

  protected AnAction(String text, String description, Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  /**
   * Reads the supplier once, here; the platform's AnAction keeps the supplier and asks it again
   * each time the text is needed.
   */
  protected AnAction(Supplier<String> text) {
    this(text.get());
  }

  protected AnAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    this(text.get(), description == null ? null : description.get(), icon);
  }

  protected AnAction(Supplier<String> text, Icon icon) {
    this(text.get(), null, icon);
  }

  public final Presentation getTemplatePresentation() {
    return templatePresentation;
  }

  public final String getTemplateText() {
    return templatePresentation.getText();
  }

  public void update(AnActionEvent e) {
  }

  public abstract void actionPerformed(AnActionEvent e);

}
