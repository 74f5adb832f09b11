// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.net;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

/** Network helpers. */
public final class NetUtils {
  private NetUtils() {
  }

  /** A local port that is free right now. */
  public static int findAvailableSocketPort() {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
