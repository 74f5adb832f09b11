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

  /** The extensions as an array of the point's declared interface. */
  @SuppressWarnings("unchecked")
  public T[] getExtensions() {
    List<T> list = getExtensionList();
    Class<?> type = Object.class;
    for (com.intellij.ide.host.Registration r : PluginDescriptors.getRegistrations()) {
      if (r.getKind().equals(PluginDescriptors.EXTENSION_POINT) && name.equals(r.getAttributes().get("qualifiedName"))) {
        String typeName = r.getAttributes().getOrDefault("interface", r.getAttributes().get("beanClass"));
        try {
          ClassLoader loader = Thread.currentThread().getContextClassLoader();
          type = Class.forName(typeName, false, loader != null ? loader : ExtensionPointName.class.getClassLoader());
        }
        catch (ClassNotFoundException | NullPointerException e) {
          type = Object.class;
        }
      }
    }
    return list.toArray((T[])java.lang.reflect.Array.newInstance(type, list.size()));
  }

  /** The stand-in host loads no plug-ins while running, so no extension comes or goes and the listener is never called. */
  public void addExtensionPointListener(ExtensionPointListener<T> listener, com.intellij.openapi.Disposable parentDisposable) {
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
