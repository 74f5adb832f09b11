// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util.text;

/** A piece of HTML; {@link #text} escapes plain text. */
public final class HtmlChunk {
  private final String html;

  private HtmlChunk(String html) {
    this.html = html;
  }

  public static HtmlChunk text(String text) {
    return new HtmlChunk(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
  }

  @Override
  public String toString() {
    return html;
  }
}
