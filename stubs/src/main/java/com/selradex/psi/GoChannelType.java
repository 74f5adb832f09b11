// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoChannelType extends GoType {
  default GoType getType() {
    return PsiTreeUtil.getChildOfType(this, GoType.class);
  }

  enum Direction { SEND, RECEIVE, BOTH }

  /** chan<- T sends, <-chan T receives, chan T does both. */
  default Direction getDirection() {
    String text = getText().replaceAll("\\s", "");
    return text.startsWith("<-") ? Direction.RECEIVE : text.startsWith("chan<-") ? Direction.SEND : Direction.BOTH;
  }
}
