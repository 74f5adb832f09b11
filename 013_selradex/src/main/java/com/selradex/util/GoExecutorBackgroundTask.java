/*
 * Runs a Go tool process as a background IDE task and reports one of three results to a callback.
 * The GoExecutor it wraps supplies the target environment, the command line, the logging, the
 * notifications and the run content. run() builds and starts the process handler and blocks until
 * the process ends. The finish, error and cancel callbacks then turn its exit code or failure into
 * SUCCEEDED, FAILED or CANCELLED. When output on error is enabled, a history listener records the
 * output during the run, and it is replayed later into a console if it should be shown.
 */
package com.selradex.util;

import com.selradex.execution.GoRunUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.log.LoggingKt;
import com.intellij.codeWithMe.ClientId;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunContentExecutor;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.NopProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.util.ObjectUtils;
import com.intellij.util.io.BaseOutputReader;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.util.GoExecutor.ExecutionResult.Status.CANCELLED;
import static com.selradex.util.GoExecutor.ExecutionResult.Status.FAILED;
import static com.selradex.util.GoExecutor.ExecutionResult.Status.SUCCEEDED;

class GoExecutorBackgroundTask extends Task.Backgroundable {
  /**
   * Null when setup failed, which tells onFinished that the failure has already been reported.
   */
  private CapturingProcessHandler myProcessHandler;
  /**
   * Set only when showOutputOnError is true; it decides both whether the run succeeded and whether
   * its output is shown.
   */
  private @Nullable GoHistoryProcessListener myHistoryProcessListener;
  private String myCommandLineForLog;

  final ProgressIndicatorEx parentIndicator;
  final boolean showOutputOnError;
  final GoHistoryProcessListener historyProcessListener;
  final String runContentKey;
  final Consumer onFinish;
  final boolean startInBackground;
  final ClientId clientId;
  final GoExecutor executor;

  GoExecutorBackgroundTask(GoExecutor executor, Project project, String title, boolean canBeCancelled,
                           ProgressIndicatorEx parentIndicator,
                           boolean showOutputOnError,
                           GoHistoryProcessListener historyProcessListener,
                           String runContentKey, Consumer onFinish, boolean startInBackground, ClientId clientId) {
    super(project, title, canBeCancelled);
    this.parentIndicator = parentIndicator;
    this.showOutputOnError = showOutputOnError;
    this.historyProcessListener = historyProcessListener;
    this.runContentKey = runContentKey;
    this.onFinish = onFinish;
    this.startInBackground = startInBackground;
    this.clientId = clientId;
    this.executor = Objects.requireNonNull(executor);
  }

  @Override
  public void run(@NotNull final ProgressIndicator indicator) {
    // A null handler means the setup error was already handled and reported to onFinish, so there
    // is nothing to run.
    if ((myProcessHandler = getProcessHandler(indicator)) == null) return;

    executor.verboseLog("Starting `%s` in '%s', commandline: %s".formatted(executor.getPresentableName(),
                                                                           LoggingKt.logPath(executor.getWorkDirectory(), myProject),
                                                                           myCommandLineForLog));

    // The process reports no fraction of work done, so the progress bar only shows that work is
    // going on.
    indicator.setIndeterminate(true);

    // Cancelling the parent indicator cancels this task's indicator too, which stops the running
    // process.
    if (parentIndicator != null) {
      new ProgressIndicatorListener() {
        @Override
        public void cancelled() {
          indicator.cancel();
        }
      }.installToProgress(parentIndicator);
    }

    // Each chunk of the process's own output, not system messages, becomes the progress text while
    // the task has not been cancelled.
    if (executor.myPrintOutputAsStatus) {
      myProcessHandler.addProcessListener(new ProcessListener() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          if (!ProcessOutputType.isSystem(outputType) && !indicator.isCanceled()) {
            indicator.checkCanceled();
            indicator.setText(event.getText());
          }
        }
      });
    }

    if (showOutputOnError) {
      // Uses the caller's history listener if there is one, otherwise a new one, so that output is
      // recorded for the later decision.
      myHistoryProcessListener = ObjectUtils.notNull(historyProcessListener, GoHistoryProcessListener::new);
      myProcessHandler.addProcessListener(myHistoryProcessListener);
    }
    // Blocks this background thread until the process ends, watching the indicator so that
    // cancelling stops the process.
    myProcessHandler.runProcessWithProgressIndicator(indicator);
  }

  @Nullable
  private CapturingProcessHandler getProcessHandler(@NotNull ProgressIndicator indicator) {
    // Declared outside the try so that the catch block can report whatever command line and
    // environment were built before the failure; both stay null if the failure came first.
    String commandLine = null;
    Map<String, String> env = null;
    try {
      TargetEnvironmentRequest request = executor.getTargetEnvironmentRequest();
      TargetEnvironment target = executor.prepareRemoteEnvironment(request, indicator);

      TargetedCommandLineBuilder targetedCommandLineBuilder = executor.createCommandLine(request);
      TargetedCommandLine targetedCommandLine = targetedCommandLineBuilder.build();
      Charset charset = targetedCommandLine.getCharset();
      Map<String, String> finalEnvironmentVariables = env = targetedCommandLine.getEnvironmentVariables();

      // The suffix marks the command as IDE setup; this string is the handler's command line and
      // becomes the console title when runContentKey is null.
      commandLine = targetedCommandLine.getCommandPresentation(target) + " #gosetup";

      // Process creation gets an empty indicator, so it is not tied to this task's progress bar.
      Process process = target.createProcess(targetedCommandLine, new EmptyProgressIndicator());

      CapturingProcessHandler handler =
        new CapturingProcessHandler(process, charset, commandLine) {
          @Override
          public void startNotify() {
            // The environment variables are printed through this handler before the normal start
            // notification, so they come before the process output.
            if (executor.myShowGoEnvVariables) {
              GoRunUtil.printGoEnvVariables(executor.myProject, finalEnvironmentVariables, this);
            }
            super.startNotify();
          }

          @Override
          protected BaseOutputReader.@NotNull Options readerOptions() {
            // Uses reader options meant for processes that print little output.
            return BaseOutputReader.Options.forMostlySilentProcess();
          }
        };
      // The optional patcher sees the handler before the executor's own listeners are attached.
      if (executor.myProcessHandlerPatcher != null) executor.myProcessHandlerPatcher.accept(handler);
      for (ProcessListener listener : executor.myProcessListeners) {
        handler.addProcessListener(listener);
      }
      myCommandLineForLog = executor.buildCommandLineForLog();
      return handler;
    }
    catch (ExecutionException e) {
      executor.handleExecutionException(e, env, commandLine, showOutputOnError, runContentKey);
      // Setup failures end the task here with FAILED and the exception's message, and run() then
      // returns without starting anything.
      onFinish.accept(new GoExecutor.ExecutionResult(FAILED, e.getLocalizedMessage()));
      return null;
    }
  }

  @Override
  public boolean shouldStartInBackground() {
    return startInBackground;
  }

  @Override
  public boolean isConditionalModal() {
    return true;
  }

  @Override
  public void onFinished() {
    if (myProcessHandler == null) return;

    Integer exitCode = myProcessHandler.getExitCode();
    boolean isZeroExitCode = exitCode != null && exitCode == 0;
    // A zero exit code means success unless a history listener is present, in which case it
    // decides using the exit-code result. A null exit code, as for a process that never ended,
    // counts as non-zero.
    boolean success = myHistoryProcessListener != null ? myHistoryProcessListener.isSuccess(isZeroExitCode) : isZeroExitCode;

    boolean isNotificationShown = executor.showNotificationIfNeeded(success);
    // Output is shown only when it was asked for, the project is still open and the IDE has a UI.
    if (showOutputOnError && myProject != null && !myProject.isDisposed() && !ApplicationManager.getApplication().isHeadlessEnvironment()) {
      String title = ObjectUtils.notNull(runContentKey, myProcessHandler.getCommandLine());
      if (myHistoryProcessListener != null && myHistoryProcessListener.shouldShowOutput(success)) {
        // The console is built later on the UI thread, so the project is checked again because it
        // may have been closed in the meantime.
        ApplicationManager.getApplication().invokeLater(() -> {
          if (myProject.isDisposed()) return;
          try (AccessToken ignored = ClientId.withClientId(clientId)) {
            // The recorded output is replayed into a process handler that runs nothing; destroying
            // it afterwards makes the console show a finished process.
            NopProcessHandler printToEmptyProcessHandler = new NopProcessHandler();
            RunContentExecutor contentExecutor = executor.createRunContent(printToEmptyProcessHandler, title);
            executor.setupRunContentRepresentation(contentExecutor, success, isNotificationShown);
            contentExecutor.run();
            myHistoryProcessListener.apply(printToEmptyProcessHandler);
            printToEmptyProcessHandler.destroyProcess();
          }
        });
      }
      else {
        // When output is not shown, any earlier console with the same title is removed.
        executor.removeOldRunContent(title);
      }
    }

    executor.verboseLog("Finished `%s` in '%s' with result: %d, commandline: %s".formatted(executor.getPresentableName(),
                                                                                           LoggingKt.logPath(executor.getWorkDirectory(), myProject),
                                                                                            exitCode, myCommandLineForLog));
    // The message is null here; failure details reach the user through the notification or the
    // console.
    onFinish.accept(new GoExecutor.ExecutionResult(success ? SUCCEEDED : FAILED, null));
  }

  @Override
  public void onThrowable(@NotNull Throwable error) {
    super.onThrowable(error);
    // Any throwable from the task is reported as FAILED with its message.
    onFinish.accept(new GoExecutor.ExecutionResult(FAILED, error.getLocalizedMessage()));
  }

  @Override
  public void onCancel() {
    super.onCancel();
    // The warning that the process was interrupted appears only when notifications on error are
    // turned on.
    if (executor.myShowNotificationsOnError) {
      executor.showNotification(GoBundle.message("go.execution.process.interrupted"), NotificationType.WARNING);
    }
    onFinish.accept(new GoExecutor.ExecutionResult(CANCELLED, GoBundle.message("go.execution.process.cancelled")));
  }
}
