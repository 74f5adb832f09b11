// Stand-in for the Go plug-in's run configurations: only the members this project calls.
package com.selradex.execution;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.util.UserDataHolderBase;
import java.util.ArrayList;
import java.util.List;

/** The prepared state of one run of a Go configuration; carries user data between runner and extensions. */
public class GoRunningState<T extends GoRunConfigurationBase<?>> extends UserDataHolderBase implements RunProfileState {
  /** Which command line is being built. */
  public enum CommandLineType { BUILD, RUN, TOOL }

  private final T configuration;
  private final List<ProcessListener> processListeners = new ArrayList<>();
  private ConsoleView console;

  public GoRunningState(T configuration) {
    this.configuration = configuration;
  }

  public T getConfiguration() {
    return configuration;
  }

  public void addProcessListener(ProcessListener listener) {
    processListeners.add(listener);
  }

  public List<ProcessListener> getProcessListeners() {
    return processListeners;
  }

  /** The console the run prints to; a text console is made for the run when none is set. */
  public void setConsole(ConsoleView console) {
    this.console = console;
  }

  /** Work done off the UI thread before the run (the stand-in has none). */
  public void prepareStateInBGT() {
  }

  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner, ProcessHandler process) throws ExecutionException {
    for (ProcessListener listener : processListeners) process.addProcessListener(listener);
    if (console == null) console = TextConsoleBuilderFactory.getInstance().createBuilder(configuration.getProject()).getConsole();
    console.attachToProcess(process);
    return new DefaultExecutionResult(console, process);
  }
}
