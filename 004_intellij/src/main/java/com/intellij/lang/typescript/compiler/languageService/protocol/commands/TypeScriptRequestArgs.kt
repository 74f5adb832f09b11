package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceResult
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse

/** A tsserver request: the command name and the arguments sent with it. */
open class TypeScriptCommandWithArguments<A : JSLanguageServiceObject>(
  @Transient val command: String,
  val arguments: A,
) : JSLanguageServiceObject

/** A file and the tsconfig.json of the project it is asked in. */
class TypeScriptFileWithConfigArgs(val file: LocalFilePath?, val projectFileName: LocalFilePath?) : JSLanguageServiceObject

/** The position of a call whose resolved signature is asked for, in the project of [projectFileName]. */
class TypeScriptGetResolvedSignatureRequestArgs(
  val file: String?,
  val projectFileName: String?,
  val line: Int,
  val offset: Int,
) : JSLanguageServiceObject

/** Opens a project of the given config file and root files in the server. */
class OpenExternalProjectArgs(val projectFileName: String, val rootFiles: List<String>) : JSLanguageServiceObject

/** Carries no fields; the request needs no parameters. */
class TypeScriptGetProjectsInfoRequestArgs : JSLanguageServiceObject

/** "ideGetProjectsInfo": the projects the server holds and their files. */
class TypeScriptGetProjectsInfoRequest :
  TypeScriptServiceQueueCommand<TypeScriptGetProjectsInfoRequestArgs, TypeScriptIDEGetProjectsInfoResponse?>(
    "ideGetProjectsInfo", TypeScriptGetProjectsInfoRequestArgs()) {
  override fun processResult(result: TypeScriptServiceResult): TypeScriptIDEGetProjectsInfoResponse? {
    val body = result.body as? JsonElement ?: return null
    return TypeScriptIDEGetProjectsInfoResponse().apply {
      this.body = Gson().fromJson(body, Array<TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsInfo>::class.java)
    }
  }
}
