// Stand-in for the host's licence check: it always refuses (nothing passes it here).
package com.intellij.ultimate;

/** Checks that the plug-in runs under a valid licence. */
public final class PluginVerifier {
  private PluginVerifier() {
  }

  /** Always throws: no licence can be checked in the stand-in host. */
  public static void verifyUltimatePlugin() {
    throw new IllegalStateException("Licence check refused: no licence can be verified in this host");
  }
}
