// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.ex.RangeHighlighterEx;
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.List;

/** The highlighters of a document (one model per document and project), kept as a plain list. */
public final class DocumentMarkupModel {
  private static final Key<MarkupModelImpl> MODEL_KEY = Key.create("document markup model");

  private DocumentMarkupModel() {
  }

  /**
   * The project is ignored, so each document gets one model that every project shares, whereas the
   * platform keeps a separate model per project.
   */
  public static MarkupModel forDocument(Document document, Project project, boolean create) {
    synchronized (document) {
      MarkupModelImpl model = document.getUserData(MODEL_KEY);
      if (model == null && create) {
        model = new MarkupModelImpl(document);
        document.putUserData(MODEL_KEY, model);
      }
      return model;
    }
  }

  /** A markup model holding its highlighters in a list; editors use one of their own too. */
  public static final class MarkupModelImpl implements MarkupModelEx {
    private final Document document;
    private final List<RangeHighlighterImpl> highlighters = new ArrayList<>();

    public MarkupModelImpl(Document document) {
      this.document = document;
    }

    @Override
    public Document getDocument() {
      return document;
    }

    @Override
    public synchronized RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer,
                                                             TextAttributes textAttributes, HighlighterTargetArea targetArea) {
      // The text attributes and target area are dropped here, whereas the platform's highlighter
      // keeps them.
      RangeHighlighterImpl highlighter = new RangeHighlighterImpl(this, startOffset, endOffset, layer);
      highlighters.add(highlighter);
      return highlighter;
    }

    @Override
    public synchronized void removeHighlighter(RangeHighlighter highlighter) {
      if (highlighters.remove(highlighter)) ((RangeHighlighterImpl)highlighter).valid = false;
    }

    @Override
    public synchronized RangeHighlighter[] getAllHighlighters() {
      return highlighters.toArray(new RangeHighlighter[0]);
    }

    @Override
    public boolean processRangeHighlightersOverlappingWith(int start, int end, Processor<? super RangeHighlighter> processor) {
      for (RangeHighlighter h : getAllHighlighters()) {
        if (h.getStartOffset() <= end && h.getEndOffset() >= start && !processor.process(h)) return false;
      }
      return true;
    }
  }

  private static final class RangeHighlighterImpl extends UserDataHolderBase implements RangeHighlighterEx {
    private final MarkupModelImpl model;
    /**
     * The offsets never move here, whereas the platform's highlighters follow edits to the
     * document.
     */
    private final int startOffset;
    private final int endOffset;
    private final int layer;
    /**
     * This turns false only on removal, whereas the platform also invalidates a highlighter whose
     * text has been deleted.
     */
    private volatile boolean valid = true;
    private CustomHighlighterRenderer customRenderer;
    private GutterIconRenderer gutterIconRenderer;
    private Object errorStripeTooltip;

    RangeHighlighterImpl(MarkupModelImpl model, int startOffset, int endOffset, int layer) {
      this.model = model;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
      this.layer = layer;
    }

    @Override public int getStartOffset() { return startOffset; }
    @Override public int getEndOffset() { return endOffset; }
    @Override public boolean isValid() { return valid; }
    @Override public int getLayer() { return layer; }
    @Override public CustomHighlighterRenderer getCustomRenderer() { return customRenderer; }
    @Override public void setCustomRenderer(CustomHighlighterRenderer renderer) { customRenderer = renderer; }
    @Override public GutterIconRenderer getGutterIconRenderer() { return gutterIconRenderer; }
    @Override public void setGutterIconRenderer(GutterIconRenderer renderer) { gutterIconRenderer = renderer; }
    @Override public void setErrorStripeTooltip(Object tooltipObject) { errorStripeTooltip = tooltipObject; }
    @Override public Object getErrorStripeTooltip() { return errorStripeTooltip; }
    @Override public void dispose() { model.removeHighlighter(this); }
  }
}
