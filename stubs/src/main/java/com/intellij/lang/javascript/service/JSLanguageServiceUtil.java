// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.service;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class JSLanguageServiceUtil {
  /** Documents hold "\n"; a file saved with "\r\n" gets its separators back before the service sees the text. */
  /** The file's absolute path with "." and ".." removed but symbolic links kept; null for a file off the local disk. */
  public static String normalizePathDoNotFollowSymlinks(com.intellij.openapi.vfs.VirtualFile file) {
    if (!file.isInLocalFileSystem()) return null;
    return java.nio.file.Path.of(file.getPath()).toAbsolutePath().normalize().toString().replace('\\', '/');
  }

  /** The Gson the service's answers are read with. */
  public static com.google.gson.Gson getGson(Object service) {
    return new com.google.gson.Gson();
  }

  private static volatile long timeout = 15_000;

  /** Milliseconds to wait for a service answer; [timeoutMs] holds until [disposable] is disposed. */
  public static void setTimeout(long timeoutMs, com.intellij.openapi.Disposable disposable) {
    long previous = timeout;
    timeout = timeoutMs;
    com.intellij.openapi.util.Disposer.register(disposable, () -> timeout = previous);
  }

  /** Milliseconds to wait for a service answer the user is waiting on. */
  public static final long shortTimeout = 500;

  /** The future's value, or null when it fails or does not come within [timeoutMs]. */
  public static <T> T awaitFuture(java.util.concurrent.Future<T> future, long timeoutMs) {
    if (future == null) return null;
    try {
      return future.get(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
    catch (java.util.concurrent.ExecutionException | java.util.concurrent.TimeoutException e) {
      return null;
    }
  }

  public static CharSequence convertLineSeparatorsToFileOriginal(Project project, CharSequence text, VirtualFile file) {
    try {
      if (file != null && !file.isDirectory() && new String(file.contentsToByteArray(), StandardCharsets.UTF_8).contains("\r\n")) {
        return text.toString().replace("\r\n", "\n").replace("\n", "\r\n");
      }
    }
    catch (IOException | UnsupportedOperationException ignored) {
      // a file that cannot be read keeps the document's separators
    }
    return text;
  }
}
