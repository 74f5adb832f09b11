// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import java.util.List;

/** A column of immutable items: an edit replaces the row's item with {@link #withValue}. */
public abstract class ImmutableColumnInfo<Item, Aspect> extends ColumnInfo<Item, Aspect> {
  public ImmutableColumnInfo(String name) {
    super(name);
  }

  public abstract Item withValue(Item item, Aspect value);
}
