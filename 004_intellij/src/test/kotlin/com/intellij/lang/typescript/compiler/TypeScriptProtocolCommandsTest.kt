/*
 * Serializes protocol request arguments with Gson and checks which JSON fields go out. A fork
 * checker context contributes its project and checker ids as top-level fields. An upstream context
 * contributes nothing, and the context object itself never appears as a field. The argument
 * constructors reject type ids that are neither a number nor a string.
 */
package com.intellij.lang.typescript.compiler

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.intellij.lang.typescript.TestEvaluationSupport
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetSymbolTypeRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetTypePropertiesRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetTypePropertyRequestArgs
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsc.gen.TsGoUpstreamCheckerContext
import com.intellij.lang.typescript.tsc.gen.TsOneToSixAndTsGoForkCheckerContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class TypeScriptProtocolCommandsTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Converts to a Gson tree so keySet lists exactly the serialized fields.
   */
  private fun json(args: Any): JsonObject = Gson().toJsonTree(args).asJsonObject

  @Test
  fun `arguments are sent with the checker ids and without the transient context`() {
    val support = TestEvaluationSupport(projectWith(dir))
    // Here 3 is the project id and 7 is the type checker id, as the assertions below check.
    val context = TsOneToSixAndTsGoForkCheckerContext(3, 7, "file:///a.ts", support)

    val property = json(TypeScriptGetTypePropertyRequestArgs(context, "t1", "name"))
    // The key set must match exactly, so any field added to these arguments makes this fail.
    assertEquals(setOf("typeId", "propertyName", "ideProjectId", "ideTypeCheckerId", "originalRequestUri"), property.keySet())
    assertEquals(3, property["ideProjectId"].asInt)
    assertEquals(7, property["ideTypeCheckerId"].asInt)

    // an upstream context carries no ids, so only the symbol goes out
    val upstream = json(TypeScriptGetSymbolTypeRequestArgs(TsGoUpstreamCheckerContext("s", "p", support), 12))
    assertEquals(setOf("symbolId"), upstream.keySet())
    assertFalse(upstream.has("checkerContext"))
  }

  @Test
  fun `a type id that is neither a number nor a string is refused`() {
    val context = TsGoUpstreamCheckerContext("s", "p", TestEvaluationSupport(projectWith(dir)))
    // A Double such as 1.5 and a List are both refused in the constructor, before anything is
    // serialized.
    assertThrows<IllegalArgumentException> { TypeScriptGetTypePropertiesRequestArgs(context, 1.5) }
    assertThrows<IllegalArgumentException> { TypeScriptGetSymbolTypeRequestArgs(context, listOf(1)) }
  }
}
