// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

public interface CaretModel {
  void moveToOffset(int offset);

  int getOffset();

  /** The caret that moves with this model (the stand-in editor has one caret). */
  default Caret getCurrentCaret() {
    CaretModel model = this;
    return new Caret() {
      @Override
      public void moveToOffset(int offset) {
        model.moveToOffset(offset);
      }

      @Override
      public int getOffset() {
        return model.getOffset();
      }
    };
  }
}
