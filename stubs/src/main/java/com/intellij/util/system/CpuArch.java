// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.system;

/** The CPU architecture the IDE runs on (from os.arch). */
public enum CpuArch {
  X86, X86_64, ARM32, ARM64, OTHER;

  public static final CpuArch CURRENT = fromName(System.getProperty("os.arch", ""));

  static CpuArch fromName(String arch) {
    switch (arch.toLowerCase(java.util.Locale.ROOT)) {
      case "x86_64": case "amd64": return X86_64;
      case "aarch64": case "arm64": return ARM64;
      case "x86": case "i386": case "i686": return X86;
      case "arm": return ARM32;
      default: return OTHER;
    }
  }

  public static boolean isArm64() {
    return CURRENT == ARM64;
  }

}
