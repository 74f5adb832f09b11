// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

public enum ScrollType { RELATIVE, CENTER, MAKE_VISIBLE, CENTER_UP, CENTER_DOWN }
