// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.AbstractListModel;

/** A list model over a plain list; every change tells the list. */
public class CollectionListModel<T> extends AbstractListModel<T> {
  private final List<T> items = new ArrayList<>();

  @Override
  public int getSize() {
    return items.size();
  }

  @Override
  public T getElementAt(int index) {
    return items.get(index);
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public boolean contains(T item) {
    return items.contains(item);
  }

  /**
   * Gives a copy taken now in this stub; the platform's model returns an unmodifiable view that
   * follows later changes.
   */
  public List<T> getItems() {
    return new ArrayList<>(items);
  }

  public void add(T item) {
    items.add(item);
    fireIntervalAdded(this, items.size() - 1, items.size() - 1);
  }

  public void remove(T item) {
    int index = items.indexOf(item);
    if (index < 0) return;
    items.remove(index);
    fireIntervalRemoved(this, index, index);
  }

  public void replaceAll(Collection<? extends T> newItems) {
    int oldSize = items.size();
    items.clear();
    if (oldSize > 0) fireIntervalRemoved(this, 0, oldSize - 1);
    items.addAll(newItems);
    if (!items.isEmpty()) fireIntervalAdded(this, 0, items.size() - 1);
  }
}
