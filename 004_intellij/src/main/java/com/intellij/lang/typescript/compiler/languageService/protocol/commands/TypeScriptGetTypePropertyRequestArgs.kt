/*
 * Request arguments naming one property of a type, given by a type checker context and a type id
 * that is expected to be an Int or a String. Equality and hash code use the context, the id and
 * the property name.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import java.util.Objects

class TypeScriptGetTypePropertyRequestArgs(checkerContext: TypeScriptServerTypeCheckerContext, val typeId: Any, val propertyName: String) : TypeScriptCheckerContextRequestArgs(checkerContext), JSLanguageServiceObject {
  init {
    // assert throws AssertionError only when JVM assertions are enabled; otherwise the id type is
    // not checked here.
    assert(typeId is Int || typeId is String)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as TypeScriptGetTypePropertyRequestArgs

    if (checkerContext != other.checkerContext) return false
    if (typeId != other.typeId) return false
    if (propertyName != other.propertyName) return false

    return true
  }

  override fun hashCode(): Int {
    return Objects.hash(checkerContext, typeId, propertyName)
  }
}
