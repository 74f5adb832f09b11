/*
 * Argument type with no fields, used as the args of the snapshot update command.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

class TypeScriptUpdateSnapshotCommandArgs : JSLanguageServiceObject
