// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** HTTP requests through java.net. */
public final class HttpRequests {
  private HttpRequests() {
  }

  private static final java.util.Map<String, String> MIRRORS = new java.util.concurrent.ConcurrentHashMap<>();

  public static RequestBuilder request(String url) {
    return new RequestBuilder(mirrored(url));
  }

  /** A POST request; [contentType] may be null for an empty body. */
  public static RequestBuilder post(String url, String contentType) {
    return new RequestBuilder(mirrored(url), "POST", contentType);
  }

  /** An open request: its connection. */
  public interface Request {
    java.net.URLConnection getConnection() throws IOException;
  }

  /** Works with an open request. */
  public interface RequestProcessor<T> {
    T process(Request request) throws IOException;
  }

  /**
   * Sends requests for URLs under {@code fromPrefix} to {@code toPrefix} instead (the host's
   * download mirror setting); a null {@code toPrefix} removes the mirror.
   */
  public static void mirror(String fromPrefix, String toPrefix) {
    if (toPrefix == null) MIRRORS.remove(fromPrefix);
    else MIRRORS.put(fromPrefix, toPrefix);
  }

  private static String mirrored(String url) {
    for (java.util.Map.Entry<String, String> e : MIRRORS.entrySet()) {
      if (url.startsWith(e.getKey())) return e.getValue() + url.substring(e.getKey().length());
    }
    return url;
  }

  public static final class RequestBuilder {
    private final String url;
    private final String method;
    private final String contentType;

    private RequestBuilder(String url) {
      this(url, "GET", null);
    }

    private RequestBuilder(String url, String method, String contentType) {
      this.url = url;
      this.method = method;
      this.contentType = contentType;
    }

    /** Opens the connection, hands it to [processor] and closes it; the result is the processor's. */
    public <T> T connect(RequestProcessor<T> processor) throws IOException {
      HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
      try {
        connection.setRequestMethod(method);
        if (contentType != null) connection.setRequestProperty("Content-Type", contentType);
        if ("POST".equals(method)) {
          connection.setDoOutput(true);
          connection.getOutputStream().close();
        }
        return processor.process(() -> connection);
      }
      finally {
        connection.disconnect();
      }
    }

    /** The response body; an HTTP error status is an IOException. The indicator (progress) may be null. */
    public byte[] readBytes(Object indicator) throws IOException {
      return connect(request -> {
        HttpURLConnection connection = (HttpURLConnection)request.getConnection();
        int code = connection.getResponseCode();
        if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
        try (InputStream in = connection.getInputStream()) {
          return in.readAllBytes();
        }
      });
    }

    /** Downloads the body into the file; the indicator (progress) may be null. */
    public Path saveToFile(Path file, Object indicator) throws IOException {
      HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
      try {
        int code = connection.getResponseCode();
        if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
        try (InputStream in = connection.getInputStream()) {
          Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
      }
      finally {
        connection.disconnect();
      }
    }

    /** Sends the host's product name as the User-Agent (the stand-in sends Java's default). */
    public RequestBuilder productNameAsUserAgent() {
      return this;
    }

    public String readString() throws IOException {
      try (InputStream in = new URL(url).openStream()) {
        return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
      }
    }
  }
}
