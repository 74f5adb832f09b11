// Stand-in for the graph library's view: an input mode that ends itself with finish().
package graph.view;

public abstract class InputHandler {
  private boolean finished;

  public void finish() {
    finished = true;
  }

  public boolean isFinished() {
    return finished;
  }
}
