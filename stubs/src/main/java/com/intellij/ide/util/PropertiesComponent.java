// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Named string values kept for the application or a project (the stand-in host keeps them in memory). */
@Service
public final class PropertiesComponent {
  private final Map<String, String> values = new ConcurrentHashMap<>();

  public static PropertiesComponent getInstance() {
    return ApplicationManager.getApplication().getService(PropertiesComponent.class);
  }

  public static PropertiesComponent getInstance(Project project) {
    return project.getService(PropertiesComponent.class);
  }

  public String getValue(String name) {
    return values.get(name);
  }

  public String getValue(String name, String defaultValue) {
    return values.getOrDefault(name, defaultValue);
  }

  public void setValue(String name, String value) {
    if (value == null) values.remove(name);
    else values.put(name, value);
  }

  /** Sets the value; the default value is not stored (the name is unset instead). */
  public void setValue(String name, String value, String defaultValue) {
    setValue(name, value == null || value.equals(defaultValue) ? null : value);
  }

  public void setValue(String name, boolean value, boolean defaultValue) {
    setValue(name, String.valueOf(value), String.valueOf(defaultValue));
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    String value = values.get(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public long getLong(String name, long defaultValue) {
    String value = values.get(name);
    if (value == null) return defaultValue;
    try {
      return Long.parseLong(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public void unsetValue(String name) {
    values.remove(name);
  }
}
