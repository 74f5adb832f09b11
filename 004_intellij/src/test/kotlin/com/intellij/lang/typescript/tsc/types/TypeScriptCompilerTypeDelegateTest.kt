/*
 * Checks how object types from the TypeScript service are compared. Types with equal object flags
 * and symbol name go to the checker once through the support's request queue, and the answer then
 * serves the reverse comparison as well. Types differing in flags or name are told apart without
 * any request. The stubbed support answers every request with a fixed value and counts the calls.
 */
package com.intellij.lang.typescript.tsc.types

import com.google.gson.JsonParser
import com.intellij.javascript.types.TSTypeFlags
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceResult
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsc.TypeScriptCompilerServiceStatisticsCollector
import com.intellij.lang.typescript.tsc.TypeScriptCompilerTypeConverter
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.application
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class TypeScriptCompilerTypeDelegateTest {
  /** Answers every mutual-assignability request with [answer] and counts the requests. */
  private class Support(project: Project) : TypeScriptServiceEvaluationSupportBase(project) {
    /**
     * Wrapped in a TypeScriptServiceResult and passed to the command's processResult, so a test
     * can switch the checker's verdict between true and false.
     */
    var answer: Boolean? = true
    var requests = 0

    override suspend fun <T> executeCommandOnRequestQueue(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, T?>): T? {
      requests++
      return command.processResult(TypeScriptServiceResult(answer))
    }
  }

  /** An object type as the service returns it, converted by the project's converter. */
  private fun objectType(support: Support, id: Int, objectFlags: Int, name: String): JSType {
    // Only id, objectFlags and the symbol name vary between calls; flags is always the object type
    // flag.
    val body = """{"ideProjectId": 1, "ideTypeCheckerId": 1, "id": $id, "flags": ${TSTypeFlags.`object`}, "objectFlags": $objectFlags,
      "symbol": {"escapedName": "$name", "flags": 32}}"""
    return support.project.service<TypeScriptCompilerTypeConverter>().convert(support.deserializeTscType(JsonParser.parseString(body).asJsonObject, "a.ts")!!)
  }

  @Test
  fun `types alike by flags and name are equivalent when the checker finds them mutually assignable, asked once`(@TempDir dir: Path) {
    val support = Support(projectWith(dir))
    val stats = application.service<TypeScriptCompilerServiceStatisticsCollector>()
    // The collector is application-wide, so the test compares against the count taken before its
    // own calls.
    val cacheUsages = stats.mutuallyAssignableCacheUsages
    val point = objectType(support, 7, 2, "Point")
    val samePoint = objectType(support, 9, 2, "Point")

    // The reverse comparison is answered without a new request: one request in all and one more
    // cache use.
    assertTrue(point.isEquivalentTo(samePoint, null, true))
    assertTrue(samePoint.isEquivalentTo(point, null, true))
    assertEquals(1, support.requests)
    assertEquals(cacheUsages + 1, stats.mutuallyAssignableCacheUsages)

    // A different objectFlags value (4 instead of 2) or a different name gives false before any
    // request, so the count stays at 1.
    assertFalse(point.isEquivalentTo(objectType(support, 11, 4, "Point"), null, true))
    assertFalse(point.isEquivalentTo(objectType(support, 12, 2, "Line"), null, true))
    assertEquals(1, support.requests)

    // A fresh pair with matching flags and name still goes to the checker, which now answers
    // false, raising the count to 2.
    support.answer = false
    assertFalse(point.isEquivalentTo(objectType(support, 13, 2, "Point"), null, true))
    assertEquals(2, support.requests)
    // The type prints as its symbol name.
    assertEquals("Point", point.toString())
  }
}
