// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.extensions;

import com.intellij.ide.host.PluginDescriptors;

import java.util.List;
import java.util.function.Consumer;

/** The extensions registered under one name in the plugin.xml files on the class path. */
public final class ExtensionPointName<T> {
  private final String name;

  public ExtensionPointName(String name) {
    this.name = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return name;
  }

  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() {
    return (List<T>)PluginDescriptors.extensions(name);
  }

  public boolean hasAnyExtensions() {
    return !getExtensionList().isEmpty();
  }

  public void forEachExtensionSafe(Consumer<? super T> consumer) {
    for (T extension : getExtensionList()) {
      try {
        consumer.accept(extension);
      }
      catch (RuntimeException e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(ExtensionPointName.class).error(e);
      }
    }
  }

  public <V extends T> V findExtension(Class<V> cls) {
    for (T extension : getExtensionList()) {
      if (cls.isInstance(extension)) return cls.cast(extension);
    }
    return null;
  }

  public <V extends T> V findExtensionOrFail(Class<V> cls) {
    V extension = findExtension(cls);
    if (extension == null) throw new IllegalStateException("No extension " + cls.getName() + " of " + name);
    return extension;
  }

  @Override
  public String toString() {
    return name;
  }
}
