// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs.local;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** A file of the local disk. */
public class CoreLocalVirtualFile extends VirtualFile {
  private final LocalFileSystem fileSystem;
  private final Path path;

  public CoreLocalVirtualFile(LocalFileSystem fileSystem, Path path) {
    this.fileSystem = fileSystem;
    this.path = path;
  }

  @Override
  public String getName() {
    Path name = path.getFileName();
    return name == null ? path.toString() : name.toString();
  }

  @Override
  public String getPath() {
    return path.toString().replace('\\', '/');
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return fileSystem;
  }

  @Override
  public boolean isDirectory() {
    return Files.isDirectory(path);
  }

  @Override
  public boolean isValid() {
    return Files.exists(path);
  }

  @Override
  public VirtualFile getParent() {
    Path parent = path.getParent();
    return parent == null ? null : new CoreLocalVirtualFile(fileSystem, parent);
  }

  @Override
  public VirtualFile[] getChildren() {
    if (!isDirectory()) return EMPTY_ARRAY;
    try (Stream<Path> list = Files.list(path)) {
      return list.sorted().map(p -> new CoreLocalVirtualFile(fileSystem, p)).toArray(VirtualFile[]::new);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public byte[] contentsToByteArray() throws IOException {
    return Files.readAllBytes(path);
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return Files.newInputStream(path);
  }

  @Override
  public OutputStream getOutputStream(Object requestor) throws IOException {
    return Files.newOutputStream(path);
  }

  @Override
  public long getLength() {
    try {
      return Files.size(path);
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override
  public long getTimeStamp() {
    try {
      return Files.getLastModifiedTime(path).toMillis();
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override
  public Path toNioPath() {
    return path;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CoreLocalVirtualFile f && f.path.equals(path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }
}
