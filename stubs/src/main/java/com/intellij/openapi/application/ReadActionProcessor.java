// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;
import com.intellij.util.Processor;

/** A processor whose work runs inside a read action. */
public abstract class ReadActionProcessor<T> implements Processor<T> {
  @Override
  public boolean process(T t) {
    return ReadAction.compute((Computable<Boolean>)() -> processInReadAction(t));
  }

  public abstract boolean processInReadAction(T t);
}
