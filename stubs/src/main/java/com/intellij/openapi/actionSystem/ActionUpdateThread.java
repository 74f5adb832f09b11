// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { BGT, EDT }
