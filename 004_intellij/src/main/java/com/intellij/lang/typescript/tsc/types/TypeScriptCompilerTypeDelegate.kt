/*
 * Wraps a refreshable compiler type as a JS type, so the IDE's equality, hashing, type text and
 * symbol lookup all go through the compiler's view of that type. Equivalence first compares the
 * wrapped types, refreshing them when a checker context is stale. Next, for types whose class,
 * flags, object flags and symbol name match, it asks the compiler whether they are mutually
 * assignable and caches the three-state answer in a soft map on one of the two delegates.
 * orderTypes picks that delegate by comparing context and type ids, so a pair with differing ids
 * uses the same cache entry in either call order. Type text prefers an alias with its type
 * arguments, then the converted JS type, and otherwise a class-name marker.
 */
package com.intellij.lang.typescript.tsc.types

import com.intellij.javascript.types.TSSymbol
import com.intellij.javascript.types.TSType
import com.intellij.javascript.types.TSTypeFlags
import com.intellij.javascript.types.impl.refreshable.TSRefreshableSymbolImpl
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeTextBuilder
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptCompilerType
import com.intellij.lang.typescript.tsc.TypeScriptCompilerServiceStatisticsCollector
import com.intellij.lang.typescript.tsc.TypeScriptCompilerSymbolTypeBuilder
import com.intellij.lang.typescript.tsc.TypeScriptCompilerTypeConverter
import com.intellij.lang.typescript.tsc.gen.ObjectType
import com.intellij.lang.typescript.tsc.gen.TsGoUpstreamCheckerContext
import com.intellij.lang.typescript.tsc.gen.TsOneToSixAndTsGoForkCheckerContext
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import com.intellij.lang.typescript.tsc.gen.ideTypeCheckerContext
import com.intellij.lang.typescript.tsc.refreshable.TscRefreshableType
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.intellij.util.ProcessingContext
import com.intellij.util.ThreeState
import com.intellij.util.containers.ContainerUtil
import java.util.concurrent.ConcurrentMap

internal abstract class TypeScriptCompilerTypeDelegate<out T: Type>(
  val tscType: TscRefreshableType<T>,
  protected val project: Project,
  source: JSTypeSource,
) : JSTypeBaseImpl(source), TypeScriptCompilerType, TSType {

  /**
   * Maps the other side's raw compiler type to its mutual-assignability answer; the soft map may
   * drop entries under memory pressure, which only costs a repeat compiler query.
   */
  private val myMutuallyAssignableCache: ConcurrentMap<Type, ThreeState> = ContainerUtil.createConcurrentSoftMap<Type, ThreeState>()

  /**
   * Hashes only the wrapped type, so delegates whose wrapped types are equal land in the same
   * bucket.
   */
  protected override fun hashCodeImpl(): Int {
    return tscType.hashCode()
  }

  override fun isEquivalentTo(type: JSType?, processingContext: ProcessingContext?, allowResolve: Boolean): Boolean {
    if (type is TypeScriptCompilerTypeDelegate<*>) {
      if (isEquivalentToWithSameClass(type, processingContext, allowResolve = false)) return true
      // A cheap structural filter run before the costlier compiler assignability query; pairs that
      // fail it go straight to the base check.
      if (canBeEquivalentByFlagsAndNames(type.tscType.value)) {
        val (type1, type2) = orderTypes(this, type)
        val cached = type1.myMutuallyAssignableCache.get(type2.tscType.value)
        val result = if (cached != null) {
          statsService.mutuallyAssignableCacheUsed()
          cached
        }
        else {
          // A null answer means the compiler could not decide; it is stored as UNSURE so the same
          // pair is not asked again.
          val isAssignable: Boolean? = tscType.isTypeMutuallyAssignableTo(type.tscType)
          if (isAssignable != null) {
            statsService.mutuallyAssignableInvokedWithNonNullResult()
          }
          else {
            statsService.mutuallyAssignableInvokedWithNullResult()
          }
          val newValue = when (isAssignable) {
            true -> ThreeState.YES
            false -> ThreeState.NO
            null -> ThreeState.UNSURE
          }
          type1.myMutuallyAssignableCache.put(type2.tscType.value, newValue)
          newValue
        }
        // NO and UNSURE both fall through to the base implementation rather than returning false
        // here.
        if (result == ThreeState.YES) return true
      }
    }
    return super.isEquivalentTo(type, processingContext, allowResolve)
  }

  /**
   * For example, two object types with equal flags and object flags but symbol names differing in
   * their escaped form are rejected. Classes are compared by name, and symbol names are only
   * compared for object types.
   */
  private fun canBeEquivalentByFlagsAndNames(otherTsc: Type): Boolean {
    val tscType = tscType.value
    if (tscType.javaClass.getName() != otherTsc.javaClass.getName()) return false
    if (tscType.flags != otherTsc.flags) return false
    if (tscType.flags has TSTypeFlags.`object`) {
      val thisObjType = tscType as ObjectType
      val otherObjType = otherTsc as ObjectType
      if (thisObjType.objectFlags != otherObjType.objectFlags) return false

      if (tscType.symbol?.escapedName != otherTsc.symbol?.escapedName) return false
    }
    return true
  }

  /**
   * Compares keys in turn, moving to the next only on a tie: project id, then checker id, then
   * type id for one context kind; snapshot, project, then string id for the other. If every key
   * ties, the argument order is kept.
   */
  private fun orderTypes(type1: TypeScriptCompilerTypeDelegate<*>,
                         type2: TypeScriptCompilerTypeDelegate<*>): Pair<TypeScriptCompilerTypeDelegate<*>, TypeScriptCompilerTypeDelegate<*>> {
    val t1 = type1.tscType.value
    val t2 = type2.tscType.value
    val c1: TypeScriptServerTypeCheckerContext = t1.ideTypeCheckerContext
    val c2: TypeScriptServerTypeCheckerContext = t2.ideTypeCheckerContext
    if (c1 is TsOneToSixAndTsGoForkCheckerContext && c2 is TsOneToSixAndTsGoForkCheckerContext) {
      return orderBy(type1, type2, c1.ideProjectId, c2.ideProjectId)
             ?: orderBy(type1, type2, c1.ideTypeCheckerId, c2.ideTypeCheckerId)
             ?: orderBy(type1, type2, t1.id, t2.id)
             ?: (type1 to type2)
    }
    else if (c1 is TsGoUpstreamCheckerContext && c2 is TsGoUpstreamCheckerContext) {
      return orderBy(type1, type2, c1.snapshotId, c2.snapshotId)
             ?: orderBy(type1, type2, c1.projectId, c2.projectId)
             ?: orderBy(type1, type2, t1.idStr!!, t2.idStr!!)
             ?: (type1 to type2)
    }
    else {
      // Mixing the two context kinds, or meeting any other kind, throws IllegalStateException.
      error("Unknown checker context: $c1, $c2")
    }
  }

  /**
   * Resolved from the application on every access rather than held in a field.
   */
  private val statsService: TypeScriptCompilerServiceStatisticsCollector
    get() = application.service<TypeScriptCompilerServiceStatisticsCollector>()

  protected override fun isEquivalentToWithSameClass(type: JSType, context: ProcessingContext?, allowResolve: Boolean): Boolean {
    val other = (type as TypeScriptCompilerTypeDelegate<*>).tscType
    if (tscType == other) return true
    // When both contexts are current, differing wrapped types cannot become equal by refreshing.
    if (tscType.ideTypeCheckerContext.isUpToDate && other.ideTypeCheckerContext.isUpToDate) return false
    // The && short-circuits, so the other type is not refreshed if the first refresh returns
    // false.
    if (tscType.refresh() && other.refresh()) {
      if (tscType == other) return true
    }
    return false
  }

  protected override fun buildTypeTextImpl(format: JSType.TypeTextFormat, builder: JSTypeTextBuilder) {
    if (format == JSType.TypeTextFormat.SIMPLE) {
      // SIMPLE output is just a marker, e.g. "#" followed by the concrete subclass name.
      builder.append("#" + this::class.simpleName)
      return
    }

    if (buildAliasedTypeText(format, builder)) return

    val type = asJSType(true)
    // Excluding another delegate keeps a conversion that returns a delegate from rendering through
    // itself again.
    if (type is JSTypeBaseImpl && type !is TypeScriptCompilerTypeDelegate<*>) {
      (type as JSTypeBaseImpl).buildTypeText(format, builder)
    }
    else builder.append("#" + this::class.simpleName)
  }

  /**
   * Returns true only when it has written alias text into the builder.
   */
  protected fun buildAliasedTypeText(format: JSType.TypeTextFormat, builder: JSTypeTextBuilder): Boolean {
    if (format == JSType.TypeTextFormat.SIMPLE) return false
    val aliasSymbolTSC = tscType.aliasSymbol
    val aliasSymbolType = if (aliasSymbolTSC != null) project.service<TypeScriptCompilerSymbolTypeBuilder>().buildTypeFromDeclarations(aliasSymbolTSC, true) else null
    if (aliasSymbolType != null) {
      val converter = project.service<TypeScriptCompilerTypeConverter>()
      val typeArguments = tscType.tryGetTypesOrdered { it.aliasTypeArguments }?.let { converter.convertTypeArguments(it) }
      // Only a non-empty argument list yields a generic wrapper; otherwise the bare alias type is
      // rendered.
      val aliasType = if (!typeArguments.isNullOrEmpty()) {
        JSGenericTypeImplNoSubstitute(source, aliasSymbolType, typeArguments, project, tscType)
      } else {
        aliasSymbolType
      }
      aliasType.buildTypeText(format, builder)
      return true
    }
    return false
  }

  override fun getProperty(name: String): TSSymbol? {
    // Yields null when the compiler reports no such property; otherwise wraps it so it stays tied
    // to this project.
    return tscType.getTypeProperty(name)?.let { TSRefreshableSymbolImpl(it, project) }
  }

  override fun getSymbol(): TSSymbol? {
    return tscType.symbol?.let { TSRefreshableSymbolImpl(it, project) }
  }

  companion object {
    private fun <T: Comparable<T>> orderBy(
      type1: TypeScriptCompilerTypeDelegate<*>,
      type2: TypeScriptCompilerTypeDelegate<*>,
      n1: T, n2: T,
    ): Pair<TypeScriptCompilerTypeDelegate<*>, TypeScriptCompilerTypeDelegate<*>>? {
      // For example, ids 3 and 7 keep (type1, type2), ids 7 and 3 give (type2, type1), and equal
      // ids return null so the caller tries its next key.
      return when {
        n1 < n2 -> type1 to type2
        n2 < n1 -> type2 to type1
        else -> null
      }
    }
  }
}
