package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

/** Quick info of an element: its declaration text and its documentation. */
class TypeScriptQuickInfoResponse {
  var displayString: String? = null
  var documentation: String? = null
}

/** The projects a server snapshot holds. */
class TypeScriptIDEGetProjectsInfoResponse {
  var body: Array<IDEGetProjectsInfo>? = null

  class IDEGetProjectsInfo {
    var projectName: String? = null
    var fileNames: Array<String>? = null
    var fileInfos: Array<FileInfo> = emptyArray()
  }

  /** A file of a server project: open in an editor, or outside the project's files. */
  class FileInfo {
    var fileName: String = ""
    var isOpen: Boolean = false
    var isExternal: Boolean = false
  }
}
