// Stand-in for the graph library's base API: its unchecked failure.
package app.reflect;

public class ReflectException extends RuntimeException {
  public ReflectException(String message) {
    super(message);
  }
}
