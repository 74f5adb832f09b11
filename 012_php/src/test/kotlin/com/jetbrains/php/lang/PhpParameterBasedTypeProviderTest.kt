/*
 * Tests the parameter-based type provider against one indexed file. The file declares class User,
 * function `make($kind)` and class Factory with a static `make($kind)`, plus any calls passed in.
 * A call's type string names the called function or method and the argument's value. A meta
 * mapping table registered under that signature turns the argument "user" into `\User`. That
 * result is reached in three ways: through the call's global type, through the index's signature
 * lookup and through the provider's `complete`. The last test checks that an in-memory file never
 * counts as a meta file.
 */
package com.jetbrains.php.lang

import com.intellij.ide.host.HostProject
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpModifier
import com.jetbrains.php.lang.psi.elements.impl.*
import com.jetbrains.php.lang.psi.resolve.types.PhpMetaTypeMappingsTable
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMetaTypeInferenceMappingIndex
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PhpParameterBasedTypeProviderTest {
  @TempDir
  lateinit var dir: Path
  private val project by lazy { HostProject(dir) }
  /**
   * Throws if the provider is not registered at the extension point, which fails the whole class.
   */
  private val provider = PhpTypeProvider4.EP_NAME.findExtensionOrFail(PhpParameterBasedTypeProvider::class.java)

  @AfterEach
  fun dispose() = project.dispose()

  /** A file with `class User {}`, `function make($kind) {}` and `class Factory { static function make($kind) {} }`. */
  private fun declarations(vararg calls: com.intellij.psi.impl.PsiElementBase) {
    val file = PhpFileImpl(project, null, "a.php").apply {
      // The calls under test are appended after the declarations, in the same file.
      add(PhpClassImpl("User", PhpClassImpl.Kind.CLASS, null, listOf(), listOf()),
          FunctionImpl("make", PhpType.EMPTY).apply { add(ParameterImpl("kind", PhpType.EMPTY, false, false)) },
          PhpClassImpl("Factory", PhpClassImpl.Kind.CLASS, null, listOf(), listOf()).apply {
            add(MethodImpl("make", PhpType.EMPTY, PhpModifier(PhpModifier.Access.PUBLIC, true)).apply {
              add(ParameterImpl("kind", PhpType.EMPTY, false, false))
            })
          }, *calls)
    }
    PhpIndex.getInstance(project).addFile(file)
  }

  /**
   * The table has one entry, keyed by the argument value "user" and 0, that maps to \User.
   */
  private fun table() = PhpMetaTypeMappingsTable().apply { put("user", 0, "\\User") }

  @Test
  fun `a call's type encodes its subject and arguments, and a meta table maps the argument to a class`() {
    val call = FunctionReferenceImpl("make", ParameterListImpl().apply { add(StringLiteralExpressionImpl("'user'")) })
    declarations(call)
    // This is checked before any table is registered. The string carries the function's signature
    // `#F\make` and the argument's value, with its single quotes changed to double.
    assertEquals("#\u03c0(#F\\make)(\"user\")", provider.getType(call).toString())
    // The table is keyed by the same signature that appears in the type string. Once it is
    // registered, the call's global type becomes exactly \User.
    PhpMetaTypeInferenceMappingIndex.putTable(project, "#F\\make", table())
    assertEquals(setOf("\\User"), call.globalType.types)
  }

  @Test
  fun `the index hands the provider its signature and resolves the mapped class`() {
    val call = FunctionReferenceImpl("make", ParameterListImpl().apply { add(StringLiteralExpressionImpl("'user'")) })
    declarations(call)
    PhpMetaTypeInferenceMappingIndex.putTable(project, "#F\\make", table())
    // `getBySignature` is handed the provider's raw type string and yields the mapped class.
    assertEquals(listOf("\\User"), PhpIndex.getInstance(project).getBySignature(provider.getType(call).toString()).map { it.fqn })
  }

  @Test
  fun `a method call completes through the table of that method`() {
    // This builds `Factory::make('user')`, with the argument added through the list that
    // `methodReference` left empty.
    val call = methodReference(ClassReferenceImpl("Factory"), "::", name = "make").apply {
      (parameterList as ParameterListImpl).add(StringLiteralExpressionImpl("'user'"))
    }
    declarations(call)
    // A method call's table is keyed by the method signature `#M#C\Factory.make`, not by the
    // function signature.
    PhpMetaTypeInferenceMappingIndex.putTable(project, "#M#C\\Factory.make", table())
    // The `!!` fails the test if `complete` returns null.
    assertEquals(setOf("\\User"), provider.complete(project, provider.getType(call).toString(), 0)!!.types)
  }

  @Test
  fun `an in-memory file is never a meta file`() {
    // The light file carries the meta file's name, yet is still not treated as meta.
    assertFalse(PhpParameterBasedTypeProvider.isMeta(PhpFileImpl(project, LightVirtualFile(".phpstorm.meta.php", null, ""), null)))
  }
}
