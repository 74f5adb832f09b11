// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

public interface ActionUiKind {
  ActionUiKind NONE = new ActionUiKind() {
  };
  ActionUiKind TOOLBAR = new ActionUiKind() {
  };
  ActionUiKind POPUP = new ActionUiKind() {
  };
}
