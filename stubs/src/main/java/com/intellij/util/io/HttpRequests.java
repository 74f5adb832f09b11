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

  public static RequestBuilder request(String url) {
    return new RequestBuilder(url);
  }

  public static final class RequestBuilder {
    private final String url;

    private RequestBuilder(String url) {
      this.url = url;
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

    public String readString() throws IOException {
      try (InputStream in = new URL(url).openStream()) {
        return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
      }
    }
  }
}
