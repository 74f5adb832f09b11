// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import com.intellij.ui.JBColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.function.Supplier;
import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/** Sizes, borders, fonts and theme colours; the stand-in host scales by 1. */
public final class JBUI {
  private JBUI() {
  }

  /**
   * Returns the value unchanged, unlike the platform, which multiplies it by the user's UI scale
   * factor.
   */
  public static int scale(int i) {
    return i;
  }

  public static float scale(float f) {
    return f;
  }

  /**
   * Plain unscaled insets, unlike the platform, which scales every side by the UI scale factor.
   */
  public static Insets insets(int top, int left, int bottom, int right) {
    return new Insets(top, left, bottom, right);
  }

  public static Insets insets(int topBottom, int leftRight) {
    return new Insets(topBottom, leftRight, topBottom, leftRight);
  }

  public static Insets emptyInsets() {
    return new Insets(0, 0, 0, 0);
  }

  public static Insets insetsTop(int top) {
    return new Insets(top, 0, 0, 0);
  }

  public static Insets insetsBottom(int bottom) {
    return new Insets(0, 0, bottom, 0);
  }

  public static Insets insetsRight(int right) {
    return new Insets(0, 0, 0, right);
  }

  public static final class Borders {
    private Borders() {
    }

    public static Border empty() {
      return BorderFactory.createEmptyBorder();
    }

    public static Border emptyLeft(int left) {
      return empty(0, left, 0, 0);
    }

    public static Border empty(int all) {
      return empty(all, all, all, all);
    }

    public static Border emptyTop(int top) {
      return empty(top, 0, 0, 0);
    }

    public static Border empty(int topAndBottom, int leftAndRight) {
      return BorderFactory.createEmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }

    /**
     * An unscaled empty border, unlike the platform, whose empty borders scale their widths.
     */
    public static Border empty(int top, int left, int bottom, int right) {
      return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    public static Border customLine(Color color, int top, int left, int bottom, int right) {
      return BorderFactory.createMatteBorder(top, left, bottom, right, color);
    }

    public static Border customLine(Color color) {
      return BorderFactory.createLineBorder(color);
    }
  }

  public static final class Fonts {
    private Fonts() {
    }

    public static JBFont label() {
      Font font = UIManager.getFont("Label.font");
      return new JBFont(font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 13));
    }

    public static JBFont label(float size) {
      return new JBFont(label().deriveFont(size));
    }

    public static JBFont smallFont() {
      return new JBFont(label().deriveFont(label().getSize2D() - 2));
    }

    public static JBFont create(String fontFamily, int size) {
      return new JBFont(new Font(fontFamily, Font.PLAIN, size));
    }
  }

  public static final class CurrentTheme {
    private CurrentTheme() {
    }

    public static final class Label {
      private Label() {
      }

      public static Color foreground() {
        return JBColor.foreground();
      }

      public static Color disabledForeground() {
        // A fixed pair of light and dark colours, unlike the platform, which looks the colour up
        // by key in the current theme.
        return new JBColor(0x8C8C8C, 0x6F737A);
      }
    }

    public static final class Link {
      private Link() {
      }

      public static final class Foreground {
        private Foreground() {
        }

        public static final Color ENABLED = new JBColor(0x2E55A3, 0x589DF6);
      }
    }

    public static final class Table {
      private Table() {
      }

      public static final class Hover {
        private Hover() {
        }

        public static Color background(boolean focused) {
          return new JBColor(0xEDF5FC, 0x2E3033);
        }
      }

      public static final class Selection {
        private Selection() {
        }

        public static Color background(boolean focused) {
          return focused ? new JBColor(0xD5E1FF, 0x2E436E) : new JBColor(0xDFE1E5, 0x43454A);
        }
      }
    }

    public static final class List {
      private List() {
      }

      public static final class Selection {
        private Selection() {
        }

        public static Color background(boolean focused) {
          return focused ? new JBColor(0xD5E1FF, 0x2E436E) : new JBColor(0xDFE1E5, 0x43454A);
        }
      }
    }

    public static final class Focus {
      private Focus() {
      }

      public static Color errorColor(boolean active) {
        return active ? new JBColor(0xE55765, 0xDB5C5C) : new JBColor(0xEBBCBC, 0x725252);
      }
    }

    public static final class ContextHelp {
      private ContextHelp() {
      }

      public static final Color FOREGROUND = new JBColor(0x787878, 0x8C8C8C);
    }

    public static final class Popup {
      private Popup() {
      }

      public static final class Selection {
        private Selection() {
        }

        public static final Supplier<Integer> ARC = () -> 8;
      }
    }
  }
}
