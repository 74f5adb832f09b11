// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/** A message bundle read from the properties file {@code pathToBundle} next to the given class. */
public class DynamicBundle {
  private final Class<?> bundleClass;
  private final String pathToBundle;
  private volatile ResourceBundle bundle;

  public DynamicBundle(Class<?> bundleClass, String pathToBundle) {
    this.bundleClass = bundleClass;
    this.pathToBundle = pathToBundle;
  }

  /** The text for {@code key} with {@code params} filled in; a missing key gives "!key!". */
  public String getMessage(String key, Object... params) {
    ResourceBundle b = bundle;
    if (b == null) {
      bundle = b = ResourceBundle.getBundle(pathToBundle, Locale.ROOT, bundleClass.getClassLoader());
    }
    if (!b.containsKey(key)) return "!" + key + "!";
    String value = b.getString(key);
    return params.length == 0 ? value : new MessageFormat(value, Locale.ROOT).format(params);
  }
}
