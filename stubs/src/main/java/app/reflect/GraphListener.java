// Stand-in for the graph library's base API: receives graph events.
package app.reflect;

public interface GraphListener {
  void onGraphEvent(GraphEvent event);
}
