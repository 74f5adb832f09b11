// Stand-in for the graph library's base API: an input mode's mouse state.
package graph.input;

public interface InteractiveMode {
  boolean isDragging();

  boolean isPressed();
}
