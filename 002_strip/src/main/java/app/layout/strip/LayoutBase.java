package app.layout.strip;

/**
 * Base of a layout stage: it may wrap a core layouter that runs first.
 */
public abstract class LayoutBase {
  private LayoutBase coreLayouter;

  public LayoutBase getCoreLayouter() {
    return coreLayouter;
  }

  public void setCoreLayouter(LayoutBase coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  public abstract boolean canLayout(LayoutGraph graph);

  public abstract void doLayout(LayoutGraph graph);
}
