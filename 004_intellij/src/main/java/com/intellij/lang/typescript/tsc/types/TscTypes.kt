/*
 * Adapts compiler types to the JavaScript type model. It covers a type known only by its name, an
 * object type whose text comes from converting it to a named type, and a generic alias application
 * whose text keeps the alias and its arguments apart. Named and generic types compare by name or
 * by alias and arguments, and their hash codes are built from the same parts. The infix has helper
 * tests one bit mask against compiler flags widened to Long.
 */
package com.intellij.lang.typescript.tsc.types

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeTextBuilder
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.typescript.tsc.TypeScriptCompilerTypeConverter
import com.intellij.lang.typescript.tsc.gen.ObjectType
import com.intellij.lang.typescript.tsc.refreshable.TscRefreshableType
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.ProcessingContext

/** Whether [flag] is set in these compiler flags. */
internal infix fun Int.has(flag: Long): Boolean = toLong() and flag != 0L

/** A type written by its name. */
class TscNamedType(val name: String, source: JSTypeSource) : JSTypeBaseImpl(source) {
  /**
   * Equivalence rests on the name alone, matching hashCodeImpl below.
   */
  override fun isEquivalentToWithSameClass(type: JSType, context: ProcessingContext?, allowResolve: Boolean): Boolean =
    (type as TscNamedType).name == name

  override fun hashCodeImpl(): Int = name.hashCode()

  override fun buildTypeTextImpl(format: JSType.TypeTextFormat, builder: JSTypeTextBuilder) {
    builder.append(name)
  }
}

/** A compiler object type (class, interface, object literal…), compared through the service; its text is its name. */
internal class TscObjectType(tscType: TscRefreshableType<ObjectType>, project: Project, source: JSTypeSource) :
  TypeScriptCompilerTypeDelegate<ObjectType>(tscType, project, source) {
  /**
   * Converts the handle's current value, so after a refresh the text follows the reloaded type.
   */
  override fun asJSType(allowCached: Boolean): JSType =
    project.service<TypeScriptCompilerTypeConverter>().convertToNamedType(tscType.value)
}

/**
 * A generic alias applied to its arguments, written as `Alias<Arg, …>` without putting the arguments into the
 * alias's body.
 */
class JSGenericTypeImplNoSubstitute(
  source: JSTypeSource,
  val type: JSType,
  val arguments: List<JSType>,
  private val project: Project,
  private val tscType: TscRefreshableType<*>,
) : JSTypeBaseImpl(source) {
  /**
   * Equivalent when the alias types are equivalent and the arguments match pairwise, in order. The
   * size check is needed because zip stops at the shorter list, so Map<A> against Map<A, B> would
   * otherwise pass.
   */
  override fun isEquivalentToWithSameClass(type: JSType, context: ProcessingContext?, allowResolve: Boolean): Boolean {
    val other = type as JSGenericTypeImplNoSubstitute
    return this.type.isEquivalentTo(other.type, context, allowResolve) && arguments.size == other.arguments.size
           && arguments.zip(other.arguments).all { (a, b) -> a.isEquivalentTo(b, context, allowResolve) }
  }

  /**
   * Combines the alias hash with the argument list's hash, so argument order matters here just as
   * it does in equivalence.
   */
  override fun hashCodeImpl(): Int = type.hashCode() * 31 + arguments.hashCode()

  /**
   * Example: alias Map with arguments string and number prints Map<string, number>.
   */
  override fun buildTypeTextImpl(format: JSType.TypeTextFormat, builder: JSTypeTextBuilder) {
    type.buildTypeText(format, builder)
    builder.append("<")
    // The separator goes before every argument but the first, so a single argument prints as
    // Alias<T> with no comma.
    arguments.forEachIndexed { i, argument ->
      if (i > 0) builder.append(", ")
      argument.buildTypeText(format, builder)
    }
    builder.append(">")
  }
}
