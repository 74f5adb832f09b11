// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VirtualFileManager {
  /** Dependency key of values cached until the file tree changes. */
  public static final Object VFS_STRUCTURE_MODIFICATIONS = new Object();

  private static final VirtualFileManager INSTANCE = new VirtualFileManager();
  private final List<AsyncFileListener> asyncListeners = new CopyOnWriteArrayList<>();
  private final List<VirtualFileListener> listeners = new CopyOnWriteArrayList<>();

  private VirtualFileManager() {
  }

  /** Events of changed files, delivered on a background thread. */
  public static final com.intellij.util.messages.Topic<com.intellij.openapi.vfs.newvfs.BulkFileListener> VFS_CHANGES =
    new com.intellij.util.messages.Topic<>("VFS changes", com.intellij.openapi.vfs.newvfs.BulkFileListener.class);

  public static final com.intellij.util.messages.Topic<com.intellij.openapi.vfs.newvfs.BulkFileListenerBackgroundable> VFS_CHANGES_BG =
    new com.intellij.util.messages.Topic<>("VFS changes (background)", com.intellij.openapi.vfs.newvfs.BulkFileListenerBackgroundable.class);

  /** The local file of a file:// url (or a plain path), or null. */
  public VirtualFile findFileByUrl(String url) {
    return LocalFileSystem.getInstance().findFileByPath(extractPath(url));
  }

  /** Files are read from disk when asked, so there is nothing to refresh. */
  public void asyncRefresh() {
  }

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  /** The path of a url: what follows "://". */
  public static String extractPath(String url) {
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }

  public void addAsyncFileListener(AsyncFileListener listener, Disposable parentDisposable) {
    asyncListeners.add(listener);
    Disposer.register(parentDisposable, () -> asyncListeners.remove(listener));
  }

  public void addAsyncFileListenerBackgroundable(AsyncFileListener listener, Disposable parentDisposable) {
    addAsyncFileListener(listener, parentDisposable);
  }

  public void addVirtualFileListener(VirtualFileListener listener) {
    listeners.add(listener);
  }

  public void removeVirtualFileListener(VirtualFileListener listener) {
    listeners.remove(listener);
  }

  /**
   * A change made through the VFS: async listeners prepare before it and apply after it, the {@link #VFS_CHANGES} and
   * {@link #VFS_CHANGES_BG} subscribers of the application and the open projects hear before and after it, then the
   * file listeners are told.
   */
  public interface Change {
    void run() throws IOException;
  }

  public void change(List<? extends VFileEvent> events, Change change) throws IOException {
    List<AsyncFileListener.ChangeApplier> appliers = new ArrayList<>();
    for (AsyncFileListener listener : asyncListeners) {
      AsyncFileListener.ChangeApplier applier = listener.prepareChange(events);
      if (applier != null) appliers.add(applier);
    }
    com.intellij.util.messages.MessageBus bus = com.intellij.openapi.application.ApplicationManager.getApplication().getMessageBus();
    appliers.forEach(AsyncFileListener.ChangeApplier::beforeVfsChange);
    bus.syncPublisher(VFS_CHANGES).before(events);
    bus.syncPublisher(VFS_CHANGES_BG).before(events);
    change.run();
    appliers.forEach(AsyncFileListener.ChangeApplier::afterVfsChange);
    bus.syncPublisher(VFS_CHANGES).after(events);
    bus.syncPublisher(VFS_CHANGES_BG).after(events);
    for (VFileEvent event : events) {
      VirtualFile file = event.getFile();
      if (file == null) continue;
      VirtualFileEvent fileEvent = new VirtualFileEvent(event.getRequestor(), file, file.getParent());
      for (VirtualFileListener listener : listeners) {
        if (event instanceof VFileContentChangeEvent) listener.contentsChanged(fileEvent);
        else if (event instanceof VFileCreateEvent) listener.fileCreated(fileEvent);
        else if (event instanceof VFileDeleteEvent) listener.fileDeleted(fileEvent);
      }
    }
  }

  /** The local file of [url] after looking at the disk again. */
  public VirtualFile refreshAndFindFileByUrl(String url) {
    return findFileByUrl(url);
  }

  public static String constructUrl(String protocol, String path) {
    return protocol + "://" + path;
  }

  /** The local file at [path]; null when it does not exist. */
  public VirtualFile findFileByNioPath(java.nio.file.Path path) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }
}
