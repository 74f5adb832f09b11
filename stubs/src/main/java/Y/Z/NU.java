// Stand-in for the graph library's obfuscated runtime: the per-thread cache holder.
package Y.Z;

public final class NU {
  private static final ThreadLocal<Object> CACHE = new ThreadLocal<>();

  private NU() {
  }

  /** The calling thread's cached value. */
  public static ThreadLocal<Object> d() {
    return CACHE;
  }
}
