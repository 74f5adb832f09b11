// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;

/** A command of the TypeScript service queue: its name, its arguments and how its result is read. */
public abstract class TypeScriptServiceQueueCommand<A extends JSLanguageServiceObject, R> {
  /** Which protocols a command may be sent over. */
  public interface ProtocolSupport {
    boolean isSupportedByLsp();
  }

  /** Sent over tsserver and LSP alike. */
  public static class UniversalSupport implements ProtocolSupport {
    private final boolean lsp;

    public UniversalSupport(boolean lsp) {
      this.lsp = lsp;
    }

    @Override
    public boolean isSupportedByLsp() {
      return lsp;
    }
  }

  /** Sent only when the service speaks LSP. */
  public static class LspSupportOnly implements ProtocolSupport {
    private final boolean lsp;

    public LspSupportOnly(boolean lsp) {
      this.lsp = lsp;
    }

    @Override
    public boolean isSupportedByLsp() {
      return lsp;
    }
  }

  private final transient String command;
  private final transient A arguments;

  protected TypeScriptServiceQueueCommand(String command, A arguments) {
    this.command = command;
    this.arguments = arguments;
  }

  public String getCommand() {
    return command;
  }

  public A getArguments() {
    return arguments;
  }

  /** Milliseconds the service waits for the answer. */
  public long getTimeout() {
    return 15000;
  }

  public abstract R processResult(TypeScriptServiceResult result);

  public ProtocolSupport getProtocolSupport() {
    return new UniversalSupport(false);
  }

  public void onServiceTaskCompleted(boolean wasExecuted) {
  }

  public String getFileNameOrUri() {
    return null;
  }

  public String getProjectFileName() {
    return null;
  }
}
