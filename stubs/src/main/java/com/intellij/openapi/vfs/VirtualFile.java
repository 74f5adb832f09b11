// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  /** The property name of a rename event. */
  public static final String PROP_NAME = "name";

  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  public abstract String getName();

  public abstract String getPath();

  public abstract VirtualFileSystem getFileSystem();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  /** Whether this file has [property], read from the local disk. */
  public boolean is(VFileProperty property) {
    java.nio.file.Path path = java.nio.file.Path.of(getPath());
    return switch (property) {
      case SYMLINK -> java.nio.file.Files.isSymbolicLink(path);
      case HIDDEN -> getName().startsWith(".");
      case SPECIAL -> java.nio.file.Files.exists(path) && !java.nio.file.Files.isDirectory(path) && !java.nio.file.Files.isRegularFile(path);
    };
  }

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract byte[] contentsToByteArray() throws IOException;

  public abstract InputStream getInputStream() throws IOException;

  public abstract OutputStream getOutputStream(Object requestor) throws IOException;

  public abstract long getLength();

  public abstract long getTimeStamp();

  public long getModificationStamp() {
    return getTimeStamp();
  }

  public boolean exists() {
    return isValid();
  }

  public boolean isWritable() {
    return true;
  }

  public boolean isInLocalFileSystem() {
    return getFileSystem() instanceof LocalFileSystem;
  }

  public String getUrl() {
    return getFileSystem().getProtocol() + "://" + getPath();
  }

  public String getPresentableUrl() {
    return getPath();
  }

  /** The type registered for this file's extension. */
  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFile(this);
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public Charset getCharset() {
    return StandardCharsets.UTF_8;
  }

  public Path toNioPath() {
    return Path.of(getPath());
  }

  /** The file a symlink points to (this file when it is none). */
  public VirtualFile getCanonicalFile() {
    try {
      VirtualFile real = LocalFileSystem.getInstance().findFileByNioFile(toNioPath().toRealPath());
      return real != null ? real : this;
    }
    catch (java.io.IOException | UnsupportedOperationException | java.nio.file.InvalidPathException e) {
      return this;
    }
  }

  public String getCanonicalPath() {
    VirtualFile canonical = getCanonicalFile();
    return canonical != null ? canonical.getPath() : null;
  }

  public VirtualFile findChild(String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  public VirtualFile findFileByRelativePath(String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  /** Writes the content; the VFS listeners are told of the change. */
  public void setBinaryContent(byte[] content) throws IOException {
    com.intellij.openapi.vfs.VirtualFileManager.getInstance().change(
      java.util.List.of(new com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent(this, this)), () -> {
        try (OutputStream out = getOutputStream(this)) {
          out.write(content);
        }
      });
  }

  /** Creates an empty file in this folder on the local disk; the VFS listeners are told of it. */
  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    com.intellij.openapi.vfs.VirtualFileManager.getInstance().change(
      java.util.List.of(new com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent(requestor, this, name, false)),
      () -> java.nio.file.Files.createFile(toNioPath().resolve(name)));
    return findChild(name);
  }

  /** Deletes the file from the local disk; the VFS listeners are told of it. */
  public void delete(Object requestor) throws IOException {
    com.intellij.openapi.vfs.VirtualFileManager.getInstance().change(
      java.util.List.of(new com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent(requestor, this)),
      () -> java.nio.file.Files.delete(toNioPath()));
  }

  public CharSequence getNameSequence() {
    return getName();
  }

  public void refresh(boolean asynchronous, boolean recursive) {
  }

  /** Files are read from disk when asked, so there is nothing to refresh; [postRunnable] runs at once. */
  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    refresh(asynchronous, recursive);
    if (postRunnable != null) postRunnable.run();
  }

  @Override
  public String toString() {
    return "VirtualFile: " + getPath();
  }
}
