// Stand-in for the graph library's view: whether the user is in the middle of changing the view.
package graph.view;

public class InteractionState {
  private boolean adjusting;

  public boolean isAdjusting() {
    return adjusting;
  }

  public void setAdjusting(boolean adjusting) {
    this.adjusting = adjusting;
  }
}
