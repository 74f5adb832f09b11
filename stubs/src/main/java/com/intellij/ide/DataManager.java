// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/** Collects the data components offer to actions, from the component up through its parents. */
public class DataManager {
  private static final DataManager INSTANCE = new DataManager();

  public static DataManager getInstance() {
    return INSTANCE;
  }

  public DataContext getDataContext(Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        if (!(c instanceof UiDataProvider provider)) continue;
        Map<String, Object> data = new HashMap<>();
        provider.uiDataSnapshot(new DataSink() {
          @Override
          public <T> void set(DataKey<T> key, T value) {
            if (value != null) data.putIfAbsent(key.getName(), value);
          }
        });
        if (data.containsKey(dataId)) return data.get(dataId);
      }
      return null;
    };
  }
}
