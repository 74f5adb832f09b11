/*
 * Module-internal logger named after TypeScriptCompilerRequestAborter, which uses it for
 * out-of-context reports.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.openapi.diagnostic.Logger

internal val LOG: Logger = Logger.getInstance(TypeScriptCompilerRequestAborter::class.java)
