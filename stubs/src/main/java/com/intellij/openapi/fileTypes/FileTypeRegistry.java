// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.ide.host.Registration;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.Icon;

/** File types by extension: those plugin.xml registers ({@code <fileType fieldName= extensions=>}) and those registered in code. */
public class FileTypeRegistry {
  /** The type of files no registered type claims. */
  public static final FileType UNKNOWN = new FileType() {
    @Override
    public String getName() {
      return "UNKNOWN";
    }

    @Override
    public Icon getIcon() {
      return null;
    }
  };

  private final Map<String, FileType> byExtension = new ConcurrentHashMap<>();
  private final Map<String, FileType> byFileName = new ConcurrentHashMap<>();
  private volatile boolean loaded;

  public static FileTypeRegistry getInstance() {
    return FileTypeManager.getInstance();
  }

  public void registerFileType(FileType type, String... extensions) {
    for (String extension : extensions) byExtension.put(extension.toLowerCase(Locale.ROOT), type);
  }

  public FileType getFileTypeByExtension(String extension) {
    loadRegistrations();
    return byExtension.getOrDefault(extension.toLowerCase(Locale.ROOT), UNKNOWN);
  }

  public FileType getFileTypeByFileName(String fileName) {
    loadRegistrations();
    FileType named = byFileName.get(fileName);
    if (named != null) return named;
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? UNKNOWN : getFileTypeByExtension(fileName.substring(dot + 1));
  }

  public FileType getFileTypeByFile(VirtualFile file) {
    // Only the name decides here; the platform also heeds a type assigned to the file itself, as a
    // light file may carry.
    return getFileTypeByFileName(file.getName());
  }

  public boolean isFileOfType(VirtualFile file, FileType type) {
    return getFileTypeByFile(file) == type;
  }

  private void loadRegistrations() {
    if (loaded) return;
    synchronized (this) {
      if (loaded) return;
      for (Registration r : PluginDescriptors.INSTANCE.getRegistrations()) {
        Map<String, String> a = r.getAttributes();
        // Entries matched only by patterns are skipped and the patterns attribute is never read,
        // though the platform matches files by it.
        if (!"com.intellij.fileType".equals(r.getKind()) || a.get("extensions") == null && a.get("fileNames") == null
            || a.get("implementationClass") == null) continue;
        try {
          Class<?> typeClass = Class.forName(a.get("implementationClass"));
          FileType type = (FileType)typeClass.getField(a.getOrDefault("fieldName", "INSTANCE")).get(null);
          for (String extension : a.getOrDefault("extensions", "").split(";")) {
            if (!extension.isEmpty()) byExtension.putIfAbsent(extension.toLowerCase(Locale.ROOT), type);
          }
          for (String name : a.getOrDefault("fileNames", "").split(";")) {
            if (!name.isEmpty()) byFileName.putIfAbsent(name, type);
          }
        }
        catch (ReflectiveOperationException | LinkageError e) {
          com.intellij.openapi.diagnostic.Logger.getInstance(FileTypeRegistry.class).warn("cannot load file type " + a.get("implementationClass"), e);
        }
      }
      loaded = true;
    }
  }
}
