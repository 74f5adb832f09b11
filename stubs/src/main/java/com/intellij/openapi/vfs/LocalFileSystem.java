// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.local.CoreLocalVirtualFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** The local disk seen as virtual files. */
public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  /** Refreshes [files]; [onFinish] runs on the UI thread when done. */
  public void refreshFiles(Iterable<? extends VirtualFile> files, boolean async, boolean recursive, Runnable onFinish) {
    for (VirtualFile file : files) file.refresh(async, recursive);
    if (onFinish != null) com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(onFinish);
  }

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  public void addVirtualFileListener(VirtualFileListener listener) {
    VirtualFileManager.getInstance().addVirtualFileListener(listener);
  }

  public void removeVirtualFileListener(VirtualFileListener listener) {
    VirtualFileManager.getInstance().removeVirtualFileListener(listener);
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    return findFileByNioFile(Path.of(path));
  }

  public VirtualFile findFileByNioFile(Path path) {
    // Builds a new file object on each call, whereas the platform hands back one cached instance
    // per path.
    return Files.exists(path) ? new CoreLocalVirtualFile(this, path.toAbsolutePath().normalize()) : null;
  }

  public VirtualFile refreshAndFindFileByNioFile(Path path) {
    return findFileByNioFile(path);
  }

  public VirtualFile findFileByIoFile(File file) {
    return findFileByNioFile(file.toPath());
  }

}
