// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

public interface HighlightInfoType {
  HighlightInfoType INFORMATION = new HighlightInfoType() {
    @Override
    public String toString() {
      return "INFORMATION";
    }
  };
}
