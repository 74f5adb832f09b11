// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import java.awt.Font;

public class JBFont extends Font {
  public JBFont(Font font) {
    super(font);
  }

  /** The font of a level-4 heading: the label font, bold and a bit larger. */
  public static JBFont h4() {
    Font base = javax.swing.UIManager.getFont("Label.font");
    if (base == null) base = new Font(Font.DIALOG, Font.PLAIN, 13);
    return create(base.deriveFont(Font.BOLD, base.getSize2D() + 1));
  }

  public static JBFont create(Font font) {
    return new JBFont(font);
  }

  public JBFont asBold() {
    return new JBFont(deriveFont(Font.BOLD));
  }

}
