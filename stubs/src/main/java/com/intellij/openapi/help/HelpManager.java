// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.help;


/** Opens help topics; the stand-in has no help viewer and logs the topic it was asked for. */
public class HelpManager {
  private static final HelpManager INSTANCE = new HelpManager();

  public static HelpManager getInstance() {
    return INSTANCE;
  }

  public void invokeHelp(String id) {
    com.intellij.openapi.diagnostic.Logger.getInstance(HelpManager.class).info("help topic: " + id);
  }
}
