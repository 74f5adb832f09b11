// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.Configurable;
import java.util.List;

/** The settings dialog: its pages, and which one is shown. */
public class Settings {
  public static final DataKey<Settings> KEY = DataKey.create("SettingsEditor");

  private final List<Configurable> configurables;
  private Configurable selected;

  public Settings(List<Configurable> configurables) {
    this.configurables = configurables;
  }

  public <T extends Configurable> T find(Class<T> type) {
    for (Configurable configurable : configurables) {
      if (type.isInstance(configurable)) return type.cast(configurable);
    }
    return null;
  }

  public void select(Configurable configurable) {
    selected = configurable;
  }

  public Configurable getSelected() {
    return selected;
  }
}
