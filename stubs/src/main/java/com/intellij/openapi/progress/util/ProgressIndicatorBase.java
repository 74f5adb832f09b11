// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressIndicator;

/** A progress indicator that remembers its text, fraction and cancellation. */
public class ProgressIndicatorBase implements ProgressIndicator {
  private volatile boolean canceled;
  private volatile String text;
  private volatile String text2;
  private volatile double fraction;

  @Override
  public void cancel() {
    canceled = true;
  }

  @Override
  public boolean isCanceled() {
    return canceled;
  }

  @Override
  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  @Override
  public void setText2(String text) {
    text2 = text;
  }

  public String getText2() {
    return text2;
  }

  @Override
  public void setFraction(double fraction) {
    this.fraction = fraction;
  }

  public double getFraction() {
    return fraction;
  }
}
