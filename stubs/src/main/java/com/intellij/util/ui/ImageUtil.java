// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import java.awt.image.BufferedImage;

public final class ImageUtil {
  private ImageUtil() {
  }

  public static BufferedImage createImage(int width, int height, int type) {
    return new BufferedImage(width, height, type);
  }
}
