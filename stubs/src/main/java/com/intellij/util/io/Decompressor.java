// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Unpacks archives; the tar stand-in runs the system's tar. */
public abstract class Decompressor {
  public abstract void extract(Path outputDir) throws IOException;

  public static final class Tar extends Decompressor {
    private final Path source;
    private int stripComponents;

    public Tar(Path source) {
      this.source = source;
    }

    /** Drops a leading folder such as "package/" from every entry. */
    public Tar removePrefixPath(String prefix) {
      stripComponents = (int)prefix.chars().filter(c -> c == '/').count();
      return this;
    }

    @Override
    public void extract(Path outputDir) throws IOException {
      Files.createDirectories(outputDir);
      Process process = new ProcessBuilder("tar", "-xzf", source.toString(), "-C", outputDir.toString(),
                                           "--strip-components=" + stripComponents).inheritIO().start();
      try {
        if (process.waitFor() != 0) throw new IOException("tar failed on " + source);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IOException(e);
      }
    }
  }
}
