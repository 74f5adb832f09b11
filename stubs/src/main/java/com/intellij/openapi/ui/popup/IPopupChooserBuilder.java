// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui.popup;

import java.util.List;
import java.util.function.Consumer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/** Builds a popup listing items; choosing one calls the callback. */
public class IPopupChooserBuilder<T> {
  private final List<? extends T> items;
  private String title;
  private ListCellRenderer<? super T> renderer;
  private Consumer<? super T> callback;

  public IPopupChooserBuilder(List<? extends T> items) {
    this.items = items;
  }

  public IPopupChooserBuilder<T> setTitle(String title) {
    this.title = title;
    return this;
  }

  public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
    this.renderer = renderer;
    return this;
  }

  public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) {
    this.callback = callback;
    return this;
  }

  public JBPopup createPopup() {
    @SuppressWarnings("unchecked")
    JList<T> list = new JList<>((T[])items.toArray());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    if (renderer != null) list.setCellRenderer(renderer);
    // Here the title is only a tooltip, while the platform shows it as the popup's caption.
    if (title != null) list.setToolTipText(title);
    JBPopup popup = new JBPopup(list);
    // Here every selection change counts as a choice, while the platform chooses only on click or
    // Enter.
    list.addListSelectionListener(e -> {
      if (e.getValueIsAdjusting() || list.getSelectedValue() == null) return;
      popup.cancel();
      if (callback != null) callback.accept(list.getSelectedValue());
    });
    return popup;
  }
}
