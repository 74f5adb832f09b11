/*
 * Program runner for the "DlvRecordAndDebug" executor, offered only on Linux for buildable Go
 * configurations. It reuses the normal debug starter. It also hooks the running state so that a
 * Delve failure caused by a missing record backend is shown to the user as an error dialog instead
 * of only appearing in stderr.
 */
package com.selradex.dlv.replay;

import com.selradex.GoOsManager;
import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoBuildingRunner;
import com.selradex.execution.GoRunningState;
import com.selradex.i18n.GoBundle;
import com.selradex.util.GoHistoryProcessListener;
import com.intellij.CommonBundle;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.WrappingRunConfiguration;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;

import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DlvRecordAndReplayRunner extends GoBuildingRunner {
  @NonNls private static final String ID = "GoRecordAndReplayRunner";

  @Override
  public @NotNull String getRunnerId() {
    return ID;
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // Wrapped configurations are unwrapped first so the type and buildability checks see the real
    // configuration.
    if (profile instanceof WrappingRunConfiguration) {
      profile = ((WrappingRunConfiguration<?>)profile).getPeer();
    }
    // All four conditions must hold: the executor id, a Linux host, a Go building configuration,
    // and buildable settings.
    return "DlvRecordAndDebug".equals(executorId) &&
           GoOsManager.isLinux() &&
           profile instanceof GoBuildingRunConfiguration &&
           ((GoBuildingRunConfiguration)profile).isBuildable();
  }

  @Override
  protected @NotNull GoBuildingRunner.GoStarter createStarter(@NotNull GoRunningState<?> state,
                                                              @NotNull GoHistoryProcessListener historyProcessListener,
                                                              @NotNull Supplier<@Nullable String> outputFilePath,
                                                              int compilationExitCode) {
    return new GoDebugStarter(outputFilePath, historyProcessListener, compilationExitCode) {
      @Override
      protected void patchBuildingState(@NotNull GoRunningState<?> state) {
        // The base patching runs first, and the stderr listener is added on top of it.
        super.patchBuildingState(state);
        state.addProcessListener(new ProcessListener() {
          @Override
          public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
            // Only stderr chunks are inspected. The message is found by substring, so a split
            // across two chunks would not match, and every matching chunk opens its own dialog.
            if (ProcessOutputType.isStderr(outputType)) {
              String text = event.getText();
              if (text.contains("could not launch process: backend unavailable")) {
                // The dialog is queued on the application's UI thread rather than shown from
                // inside the output callback.
                ApplicationManager.getApplication().invokeLater(
                  () -> {
                    Project project = state.getConfiguration().getProject();
                    String message = GoBundle.message("go.debugger.record.and.debug.cannot.find.rr.message");
                    Messages.showErrorDialog(project, message, CommonBundle.getErrorTitle());
                  }
                );
              }
            }
          }
        });
      }
    };
  }
}
