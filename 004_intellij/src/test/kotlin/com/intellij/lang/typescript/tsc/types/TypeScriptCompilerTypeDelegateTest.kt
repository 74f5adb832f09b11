package com.intellij.lang.typescript.tsc.types

import com.intellij.javascript.types.TSTypeFlags
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceResult
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsc.TypeScriptCompilerServiceStatisticsCollector
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.lang.typescript.tsc.gen.ObjectTypeImpl
import com.intellij.lang.typescript.tsc.gen.SymbolImpl
import com.intellij.lang.typescript.tsc.gen.SymbolObjectDataMap
import com.intellij.lang.typescript.tsc.gen.SymbolObjectProperty
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TsOneToSixAndTsGoForkCheckerContext
import com.intellij.lang.typescript.tsc.gen.TypeObjectProperty
import com.intellij.lang.typescript.tsc.gen.TypeObjectPropertyDataMap
import com.intellij.lang.typescript.tsc.refreshable.TscRefreshableType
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
    var answer: Boolean? = true
    var requests = 0
    val context = TsOneToSixAndTsGoForkCheckerContext(1, 1, null, this)

    override suspend fun <T> executeCommandOnRequestQueue(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, T?>): T? {
      requests++
      return command.processResult(TypeScriptServiceResult(answer))
    }
  }

  private class Delegate(tscType: TscRefreshableType<Type>, project: Project) :
    TypeScriptCompilerTypeDelegate<Type>(tscType, project, JSTypeSource.EMPTY) {
    override fun asJSType(allowCached: Boolean): JSType? = null
  }

  private fun objectType(support: Support, id: Int, objectFlags: Int, name: String): Delegate {
    val symbol = SymbolImpl(SymbolObjectDataMap().apply { update(1) { set(SymbolObjectProperty.escapedName, name) } })
    val data = TypeObjectPropertyDataMap().apply {
      update(5) {
        set(TypeObjectProperty.flags, TSTypeFlags.`object`.toInt())
        set(TypeObjectProperty.objectFlags, objectFlags)
        set(TypeObjectProperty.idStr, id.toString())
        set(TypeObjectProperty.symbol, symbol)
        set(TypeObjectProperty.ideTypeCheckerContext, support.context)
      }
    }
    return Delegate(TscRefreshableType(ObjectTypeImpl(data)), support.project)
  }

  @Test
  fun `types alike by flags and name are equivalent when the checker finds them mutually assignable, asked once`(@TempDir dir: Path) {
    val support = Support(projectWith(dir))
    val stats = application.service<TypeScriptCompilerServiceStatisticsCollector>()
    val cacheUsages = stats.mutuallyAssignableCacheUsages
    val point = objectType(support, 7, 2, "Point")
    val samePoint = objectType(support, 9, 2, "Point")

    assertTrue(point.isEquivalentTo(samePoint, null, true))
    assertTrue(samePoint.isEquivalentTo(point, null, true))
    assertEquals(1, support.requests)
    assertEquals(cacheUsages + 1, stats.mutuallyAssignableCacheUsages)

    assertFalse(point.isEquivalentTo(objectType(support, 11, 4, "Point"), null, true))
    assertFalse(point.isEquivalentTo(objectType(support, 12, 2, "Line"), null, true))
    assertEquals(1, support.requests)

    support.answer = false
    assertFalse(point.isEquivalentTo(objectType(support, 13, 2, "Point"), null, true))
    assertEquals(2, support.requests)
    assertTrue(point.isEquivalentTo(objectType(support, 7, 2, "Point"), null, true), "the same compiler type")
  }
}
