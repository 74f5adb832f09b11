// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** Makes the traffic light renderer of an editor; null leaves it to others. */
public interface TrafficLightRendererContributor {
  TrafficLightRenderer createRenderer(Editor editor, PsiFile psiFile);
}
