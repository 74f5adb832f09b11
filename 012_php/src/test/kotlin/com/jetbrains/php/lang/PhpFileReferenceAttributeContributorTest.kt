/*
 * Checks that a string argument becomes file references when its parameter carries a
 * `#[FileReference('res')]` attribute. Each test lays out `res/img/logo.png` and `index.php` under
 * the temp directory, then opens a project on it. It builds the PSI by hand and makes it visible
 * in three places: PsiManagerImpl, PhpIndex and the PhpAttributeIndex stub index. It then asks
 * ReferenceProvidersRegistry for the literal's references. The cases cover an attribute on a
 * function parameter, one on a constructor that an attribute class inherits, and the registry key
 * switched off.
 */
package com.jetbrains.php.lang

import com.intellij.ide.host.HostProject
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiManagerImpl
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry
import com.intellij.psi.stubs.StubIndexImpl
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpModifier
import com.jetbrains.php.lang.psi.elements.impl.*
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.stubs.indexes.PhpAttributeIndex
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories

class PhpFileReferenceAttributeContributorTest {
  @TempDir
  lateinit var dir: Path
  /**
   * It is created inside each test, after the directories exist. A test that never assigns it
   * makes `dispose()` throw, because reading an unset lateinit throws.
   */
  private lateinit var project: HostProject

  @AfterEach
  fun dispose() = project.dispose()

  /** `function load(#[FileReference('res')] $path) {}` and the call `load('img/logo.png')`; returns the literal. */
  private fun pathArgument(): StringLiteralExpressionImpl {
    // The directories and files are created before the project is opened on dir, so they exist
    // when the references resolve.
    dir.resolve("res/img").createDirectories()
    Files.createFile(dir.resolve("res/img/logo.png"))
    project = HostProject(dir)
    // The `!!` fails the test if the local file system cannot find the freshly created file.
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(Files.createFile(dir.resolve("index.php")))!!
    // The literal keeps its quotes, as in source text: `'res'` is the base directory the paths
    // resolve against.
    val attribute = PhpAttributeImpl(ClassReferenceImpl("JetBrains\\PhpStorm\\FileReference"),
                                     ParameterListImpl().apply { add(StringLiteralExpressionImpl("'res'")) })
    val function = FunctionImpl("load", PhpType.EMPTY).apply { add(ParameterImpl("path", PhpType.EMPTY, false, false).apply { add(attribute) }) }
    val literal = StringLiteralExpressionImpl("'img/logo.png'")
    // One file holds both the declaration of `load` and a call to it whose only argument is the
    // literal under test.
    val file = PhpFileImpl(project, virtualFile, null).apply { add(function, FunctionReferenceImpl("load", ParameterListImpl().apply { add(literal) })) }
    (PsiManager.getInstance(project) as PsiManagerImpl).registerFile(virtualFile, file)
    PhpIndex.getInstance(project).addFile(file)
    // The attribute is put into the stub index under its fully qualified name, lowercased and with
    // a leading backslash. The second test uses the same key.
    StubIndexImpl.getInstanceImpl().putElement(PhpAttributeIndex.KEY, "\\jetbrains\\phpstorm\\filereference", project, attribute)
    return literal
  }

  @Test
  fun `a string passed to a FileReference parameter resolves against the attribute's base directory`() {
    val references = ReferenceProvidersRegistry.getReferencesFromProviders(pathArgument())
    // With base `res` and argument `img/logo.png`, one reference comes per path segment, in order.
    // "img" resolves to res/img and "logo.png" resolves to res/img/logo.png, both made relative to
    // the project base.
    assertEquals(listOf("res/img", "res/img/logo.png"),
                 references.map { it.resolve()!!.containingFileOrDirectory().removePrefix(project.basePath + "/") })
  }

  /**
   * The cast throws ClassCastException if a reference resolves to something other than a file or
   * directory.
   */
  private fun com.intellij.psi.PsiElement.containingFileOrDirectory() = (this as com.intellij.psi.PsiFileSystemItem).virtualFile.path

  @Test
  fun `an attribute class that inherits a FileReference constructor gives its path argument file references`() {
    dir.resolve("res/img").createDirectories()
    Files.createFile(dir.resolve("res/img/logo.png"))
    project = HostProject(dir)
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(Files.createFile(dir.resolve("index.php")))!!
    val attribute = PhpAttributeImpl(ClassReferenceImpl("JetBrains\\PhpStorm\\FileReference"),
                                     ParameterListImpl().apply { add(StringLiteralExpressionImpl("'res'")) })
    // The FileReference attribute sits on a parameter of Base's constructor, not on a plain
    // function.
    val constructor = MethodImpl("__construct", PhpType.EMPTY, PhpModifier(PhpModifier.Access.PUBLIC, false))
      .apply { add(ParameterImpl("path", PhpType.EMPTY, false, false).apply { add(attribute) }) }
    val literal = StringLiteralExpressionImpl("'img/logo.png'")
    val file = PhpFileImpl(project, virtualFile, null).apply {
      // Child extends \Base and declares no constructor. `#[Child('img/logo.png')]` on function f
      // passes the literal to the constructor it inherits.
      add(PhpClassImpl("Base", PhpClassImpl.Kind.CLASS, null, listOf(), listOf()).apply { add(constructor) },
          PhpClassImpl("Child", PhpClassImpl.Kind.CLASS, "\\Base", listOf(), listOf()),
          FunctionImpl("f", PhpType.EMPTY).apply { add(PhpAttributeImpl(ClassReferenceImpl("Child"), ParameterListImpl().apply { add(literal) })) })
    }
    (PsiManager.getInstance(project) as PsiManagerImpl).registerFile(virtualFile, file)
    PhpIndex.getInstance(project).addFile(file)
    StubIndexImpl.getInstanceImpl().putElement(PhpAttributeIndex.KEY, "\\jetbrains\\phpstorm\\filereference", project, attribute)
    assertEquals(listOf("res/img", "res/img/logo.png"),
                 ReferenceProvidersRegistry.getReferencesFromProviders(literal)
                   .map { it.resolve()!!.containingFileOrDirectory().removePrefix(project.basePath + "/") })
  }

  @Test
  fun `no file references while the registry key is off`() {
    val literal = pathArgument()
    val key = Registry.get("php.enable.file.reference.attribute.contributor")
    // The key is switched off only after `pathArgument()` has built and indexed everything, so the
    // switch alone causes the empty result.
    key.setValue(false)
    try {
      assertEquals(0, ReferenceProvidersRegistry.getReferencesFromProviders(literal).size)
    }
    finally {
      // The key is set back to true in finally, even when the assertion fails.
      key.setValue(true)
    }
  }
}
