// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.project;

/** The stand-in host builds no indexes, so a project is never in dumb mode. */
public class DumbService {
  /** Entering and leaving dumb mode (indexing); the stand-in host is never dumb, so nothing is published. */
  public static final com.intellij.util.messages.Topic<DumbModeListener> DUMB_MODE =
    new com.intellij.util.messages.Topic<>("dumb mode", DumbModeListener.class);

  public interface DumbModeListener {

    default void exitDumbMode() {
    }
  }

  private static final DumbService INSTANCE = new DumbService();

  public static DumbService getInstance(Project project) {
    return INSTANCE;
  }

  /** Counts dumb mode changes: none happen. */
  public com.intellij.openapi.util.ModificationTracker getModificationTracker() {
    return () -> 0;
  }

  /** Runs [runnable] once the project is smart: at once here. */
  public void runWhenSmart(Runnable runnable) {
    runnable.run();
  }

  /** Runs [runnable] in a read action once the project is smart: at once here. */
  public void runReadActionInSmartMode(Runnable runnable) {
    com.intellij.openapi.application.ApplicationManager.getApplication().runReadAction(runnable);
  }

  public static boolean isDumb(Project project) {
    return false;
  }
}
