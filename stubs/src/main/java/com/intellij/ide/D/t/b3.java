// Stand-in for the obfuscator's runtime (its key source): it refuses, so hidden strings stay hidden.
package com.intellij.ide.D.t;

public final class b3 {
  private b3() {
  }

  public static b3 a(long a, long b, Object context) {
    throw new UnsupportedOperationException(
        "The obfuscator's key runtime is not part of this build; hidden strings are not decoded");
  }

  public long a(long salt) {
    throw new UnsupportedOperationException(
        "The obfuscator's key runtime is not part of this build; hidden strings are not decoded");
  }
}
