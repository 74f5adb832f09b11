// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import java.awt.Font;

public class JBFont extends Font {
  public JBFont(Font font) {
    super(font);
  }

  public static JBFont create(Font font) {
    return new JBFont(font);
  }

  public JBFont asBold() {
    return new JBFont(deriveFont(Font.BOLD));
  }

  public JBFont asPlain() {
    return new JBFont(deriveFont(Font.PLAIN));
  }
}
