// Stand-in for the graph library's obfuscated runtime: the per-thread cache holder.
package Y.N;

public final class _s {
  private static final ThreadLocal<Object> CACHE = new ThreadLocal<>();

  private _s() {
  }

  /** The calling thread's cached value. */
  public static ThreadLocal<Object> D() {
    return CACHE;
  }
}
