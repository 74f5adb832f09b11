// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.function.BiConsumer;
import javax.swing.JColorChooser;

/** Lets the user pick a colour; where there is no display nothing is picked. */
public class ColorChooserService {
  private static final ColorChooserService INSTANCE = new ColorChooserService();

  public static ColorChooserService getInstance() {
    return INSTANCE;
  }

  /** Shows the chooser on [preselected]; [listener] gets the picked colour and the chooser's source. */
  public void showPopup(Project project, Color preselected, BiConsumer<Color, Object> listener, List<?> pickers) {
    if (GraphicsEnvironment.isHeadless()) return;
    Color color = JColorChooser.showDialog(null, null, preselected);
    if (color != null) listener.accept(color, this);
  }
}
