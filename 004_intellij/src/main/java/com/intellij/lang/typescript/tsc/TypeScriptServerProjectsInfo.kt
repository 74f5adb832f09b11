package com.intellij.lang.typescript.tsc

import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetProjectsInfoRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse

/** The projects the service's server holds, asked over its request queue; null when the service evaluates no types. */
internal suspend fun TypeScriptServerServiceImpl.getProjectsInfo(): TypeScriptIDEGetProjectsInfoResponse? {
  val support = (this as? TypeScriptService)?.typeEvaluationSupport as? TypeScriptServiceEvaluationSupportBase ?: return null
  return support.executeCommandOnRequestQueue(TypeScriptGetProjectsInfoRequest())
}
