// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.*;
import java.nio.charset.StandardCharsets;

/** A file that lives in memory only. */
public class LightVirtualFile extends VirtualFile {
  private final String name;
  private final FileType fileType;
  private CharSequence content;
  private final long timeStamp = System.currentTimeMillis();

  public LightVirtualFile(String name, CharSequence content) {
    this(name, null, content);
  }

  public LightVirtualFile(String name, FileType fileType, CharSequence content) {
    this.name = name;
    this.fileType = fileType;
    this.content = content;
  }

  public FileType getFileType() {
    return fileType;
  }

  public CharSequence getContent() {
    return content;
  }

  @Override public String getName() { return name; }
  @Override public String getPath() { return "/" + name; }
  /**
   * Gives the local file system, unlike the platform's LightVirtualFile, which belongs to its own
   * in-memory LightVirtualFileSystem.
   */
  @Override public VirtualFileSystem getFileSystem() { return LocalFileSystem.getInstance(); }
  @Override public boolean isDirectory() { return false; }

  private boolean writable = true;

  @Override public boolean isWritable() { return writable; }

  public void setWritable(boolean writable) { this.writable = writable; }
  @Override public boolean isValid() { return true; }
  @Override public VirtualFile getParent() { return null; }
  @Override public VirtualFile[] getChildren() { return EMPTY_ARRAY; }
  @Override public byte[] contentsToByteArray() { return content.toString().getBytes(StandardCharsets.UTF_8); }
  @Override public InputStream getInputStream() { return new ByteArrayInputStream(contentsToByteArray()); }

  @Override
  public OutputStream getOutputStream(Object requestor) {
    return new ByteArrayOutputStream() {
      @Override
      public void close() {
        content = toString(StandardCharsets.UTF_8);
      }
    };
  }

  @Override public long getLength() { return contentsToByteArray().length; }
  @Override public long getTimeStamp() { return timeStamp; }
}
