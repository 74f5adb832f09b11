// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

/** A data context over a fixed map of values. */
public final class SimpleDataContext implements DataContext {
  private final Map<String, Object> values;

  private SimpleDataContext(Map<String, Object> values) {
    this.values = values;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Object getData(String dataId) {
    return values.get(dataId);
  }

  public static final class Builder {
    private final Map<String, Object> values = new HashMap<>();

    public <T> Builder add(DataKey<T> key, T value) {
      if (value != null) values.put(key.getName(), value);
      return this;
    }

    public DataContext build() {
      return new SimpleDataContext(values);
    }
  }
}
