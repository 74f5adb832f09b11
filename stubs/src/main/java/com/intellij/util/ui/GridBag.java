// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** Grid bag constraints that step through cells: {@link #nextLine()} starts a row, {@link #next()} moves to the next cell. */
public class GridBag extends GridBagConstraints {
  private int defaultAnchor = CENTER;

  public GridBag() {
    gridx = -1;
    gridy = -1;
  }

  public GridBag setDefaultAnchor(int anchor) {
    defaultAnchor = anchor;
    this.anchor = anchor;
    return this;
  }

  public GridBag nextLine() {
    gridy++;
    gridx = -1;
    return this;
  }

  /** The next cell, with the defaults restored. */
  public GridBag next() {
    gridx++;
    gridwidth = 1;
    gridheight = 1;
    weightx = 0;
    weighty = 0;
    fill = NONE;
    anchor = defaultAnchor;
    insets = new Insets(0, 0, 0, 0);
    return this;
  }

  /** The cell spans the rest of the row. */
  public GridBag coverLine() {
    gridwidth = REMAINDER;
    return this;
  }

  public GridBag insets(Insets insets) {
    this.insets = insets;
    return this;
  }

  public GridBag fillCellHorizontally() {
    fill = HORIZONTAL;
    return this;
  }

  public GridBag weightx(double weight) {
    weightx = weight;
    return this;
  }
}
