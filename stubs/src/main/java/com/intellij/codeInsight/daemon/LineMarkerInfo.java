// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.swing.Icon;

/** A gutter mark for an element: icon, tooltip, click handler and place. */
public class LineMarkerInfo<T extends PsiElement> {
  public final TextRange range;
  private final T element;
  private final Icon icon;
  private final Function<? super T, String> tooltipProvider;
  private final GutterIconNavigationHandler<T> navigationHandler;
  private final GutterIconRenderer.Alignment alignment;
  private final Supplier<String> accessibleNameProvider;

  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment,
                        Supplier<String> accessibleNameProvider) {
    this.element = element;
    this.range = range;
    this.icon = icon;
    this.tooltipProvider = tooltipProvider;
    this.navigationHandler = navHandler;
    this.alignment = alignment;
    this.accessibleNameProvider = accessibleNameProvider;
  }

  public T getElement() { return element; }
  public Icon getIcon() { return icon; }

  public String getLineMarkerTooltip() {
    return tooltipProvider == null ? null : tooltipProvider.apply(element);
  }

  /** The gutter mark that shows this info. */
  public GutterIconRenderer createGutterRenderer() {
    return new LineMarkerGutterIconRenderer<>(this);
  }

  public static class LineMarkerGutterIconRenderer<T extends PsiElement> extends GutterIconRenderer {
    private final LineMarkerInfo<T> info;

    public LineMarkerGutterIconRenderer(LineMarkerInfo<T> info) {
      this.info = info;
    }

    public LineMarkerInfo<T> getLineMarkerInfo() { return info; }

    @Override public Icon getIcon() { return info.icon; }
    @Override public String getTooltipText() { return info.getLineMarkerTooltip(); }
    @Override public Alignment getAlignment() { return info.alignment; }

    /**
     * Equal only when both renderers wrap the same info object, unlike the platform, where
     * renderers of different infos that look the same (same icon, alignment and tooltip) also
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
      return obj instanceof LineMarkerGutterIconRenderer<?> other && other.info == info;
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(info.range);
    }
  }
}
