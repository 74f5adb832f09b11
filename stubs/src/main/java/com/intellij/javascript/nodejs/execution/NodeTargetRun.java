// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** Runs node with parameters on the local machine. */
public class NodeTargetRun {
  private final NodeJsInterpreter interpreter;
  private final Project project;
  private final NodeTargetRunOptions options;
  private final CommandLineBuilder builder = new CommandLineBuilder();

  public NodeTargetRun(NodeJsInterpreter interpreter, Project project, Object consoleView, NodeTargetRunOptions options) {
    this.interpreter = interpreter;
    this.project = project;
    this.options = options;
  }

  public CommandLineBuilder getCommandLineBuilder() {
    return builder;
  }

  public ProcessWithCommandLine startProcessEx() throws ExecutionException {
    GeneralCommandLine commandLine = builder.build();
    if (project.getBasePath() != null) commandLine.withWorkDirectory(project.getBasePath());
    return new ProcessWithCommandLine(new KillableProcessHandler(commandLine, options.getProcessReaderOptions()), commandLine);
  }

  public final class CommandLineBuilder {
    private final List<String> parameters = new ArrayList<>();

    public void addParameters(List<String> params) {
      parameters.addAll(params);
    }

    public GeneralCommandLine build() {
      List<String> command = new ArrayList<>();
      // The interpreter's path goes into the command unchanged, for the local machine; the real
      // builder maps the command and its paths onto the interpreter's target environment, such as
      // WSL or a remote host.
      command.add(interpreter.getInterpreterSystemDependentPath());
      command.addAll(parameters);
      return new GeneralCommandLine(command);
    }
  }

  public static final class ProcessWithCommandLine {
    private final KillableProcessHandler processHandler;
    private final GeneralCommandLine commandLine;

    ProcessWithCommandLine(KillableProcessHandler processHandler, GeneralCommandLine commandLine) {
      this.processHandler = processHandler;
      this.commandLine = commandLine;
    }

    public KillableProcessHandler getProcessHandler() {
      return processHandler;
    }

    public GeneralCommandLine getCommandLine() {
      return commandLine;
    }
  }
}
