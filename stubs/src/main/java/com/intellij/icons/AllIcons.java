// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

/** The platform's icons; the stand-in paints each as a small solid square in its own colour. */
public final class AllIcons {
  private AllIcons() {
  }

  /**
   * The platform loads each icon from an image, but this stub paints a 12-pixel square inset 2
   * pixels in a 16-pixel box, and several icons share a colour.
   */
  private static Icon square(int rgb) {
    Color color = new Color(rgb);
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillRect(x + 2, y + 2, 12, 12);
      }

      @Override
      public int getIconWidth() {
        return 16;
      }

      @Override
      public int getIconHeight() {
        return 16;
      }
    };
  }

  public static final class Actions {
    public static final Icon MenuOpen = square(0x7F8B91);
    public static final Icon Rollback = square(0x6C707E);
    public static final Icon Rerun = square(0x59A869);
    public static final Icon Profile = square(0xE57373);
    public static final Icon More = square(0x6C707E);
    public static final Icon Unshare = square(0x9AA7B0);
    public static final Icon ChangeView = square(0x7F8B91);
    public static final Icon ClearCash = square(0xDB5860);
    public static final Icon ForceRefresh = square(0x59A869);
    public static final Icon Refresh = square(0x59A869);
    public static final Icon BuildLoadChanges = square(0x389FD6);
  }

  public static final class General {
    public static final Icon Information = square(0x389FD6);
    public static final Icon ArrowDown = square(0x6C707E);
    public static final Icon InspectionsOK = square(0x59A869);
    public static final Icon BalloonError = square(0xDB5860);
    public static final Icon BalloonWarning = square(0xF2C55C);
    public static final Icon ContextHelp = square(0x389FD6);
    public static final Icon LinkDropTriangle = square(0x6C707E);
    public static final Icon Warning = square(0xF2C55C);
  }

  public static final class Nodes {
    public static final Icon Class = square(0x40B6E0);
    public static final Icon Function = square(0xF98B9E);
    public static final Icon Method = square(0xF26522);
    public static final Icon Package = square(0xA9B7C6);
    public static final Icon PpLib = square(0x9AA7B0);
  }

  public static final class ToolbarDecorator {
    public static final Icon Import = square(0x6E6E6E);
  }

  public static final class RunConfigurations {
    public static final Icon SortbyDuration = square(0x6C707E);

    public static final class TestState {
      public static final Icon Run = square(0x59A869);
    }
  }

  public static final class Toolwindows {
    public static final Icon ToolWindowProfiler = square(0xE57373);
    public static final Icon ToolWindowStructure = square(0x9AA7B0);
  }
}
