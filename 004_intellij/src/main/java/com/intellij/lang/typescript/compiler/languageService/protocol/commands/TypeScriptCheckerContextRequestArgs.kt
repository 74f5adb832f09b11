/*
 * Holds a type checker context for request arguments. Only when the context is a
 * TsOneToSixAndTsGoForkCheckerContext are its project id, checker id and request URI copied into
 * fields; otherwise all three stay null.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.tsc.gen.TsOneToSixAndTsGoForkCheckerContext
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext

open class TypeScriptCheckerContextRequestArgs(
  @field:Transient val checkerContext: TypeScriptServerTypeCheckerContext,
) : JSLanguageServiceObject {
  val ideProjectId: Int? = (checkerContext as? TsOneToSixAndTsGoForkCheckerContext)?.ideProjectId

  val ideTypeCheckerId: Int? = (checkerContext as? TsOneToSixAndTsGoForkCheckerContext)?.ideTypeCheckerId

  val originalRequestUri: String? = (checkerContext as? TsOneToSixAndTsGoForkCheckerContext)?.requestUri
}
