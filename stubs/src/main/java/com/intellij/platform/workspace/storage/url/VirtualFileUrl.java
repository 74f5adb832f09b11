// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.workspace.storage.url;

/** A URL of a file the workspace model refers to. */
public interface VirtualFileUrl {
  String getUrl();

  default String getPresentableUrl() {
    String url = getUrl();
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }
}
