// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.compiler

import com.google.gson.JsonElement

/** The tsserver-backed service: requests go to its node process as JSON. */
abstract class TypeScriptCompilerService {
  /** Sends [command] and gives the server's answer, or null when the server is not running. */
  abstract suspend fun sendCommand(command: TypeScriptServiceQueueCommand<*, *>): Response?

  /** The server's response to one request. */
  class Response(val answer: Answer?)

  /** The body of an answer as the server sent it. */
  class Answer(val element: JsonElement?)
}
