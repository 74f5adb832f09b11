// Stand-in for the obfuscator's runtime (its key deriver): it refuses, so hidden strings stay hidden.
package com.intellij.ide.crypto.keys;

public final class KeyDeriver {
  private KeyDeriver() {
  }

  public static KeyDeriver create(long a, long b, Object context) {
    throw new UnsupportedOperationException(
        "The obfuscator's key deriver is not part of this build; hidden strings are not decoded");
  }

  public long derive(long salt) {
    throw new UnsupportedOperationException(
        "The obfuscator's key deriver is not part of this build; hidden strings are not decoded");
  }
}
