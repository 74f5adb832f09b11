// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;

/** A queue command that first brings the service up to date with the files of its update context. */
public abstract class TypeScriptServiceQueueCommandWithUpdate<A extends JSLanguageServiceObject, R> extends TypeScriptServiceQueueCommand<A, R> {
  protected TypeScriptServiceQueueCommandWithUpdate(String command, A arguments) {
    super(command, arguments);
  }

  public abstract TypeScriptServiceEvaluationSupport.UpdateContextInfo getUpdateContext();
}
