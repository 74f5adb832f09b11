/*
 * Runs two inspections on GoTree files. The first reports a variable's declared type when the
 * initializer already has that type. The second reports exported names used only in their own
 * package.
 */
package com.selradex.inspections

import com.intellij.codeInspection.InspectionManager
import com.selradex.GoTree
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoInspectionsTest {
  @Test
  fun `a declared type the initializer already has is reported as omittable`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    tree.struct("P")
    tree.struct("Q")
    tree.variable("p", tree.named("P"), tree.literal("P"))
    // q is declared Q but initialized with a P literal, so its type is needed and only p's type is
    // reported.
    tree.variable("q", tree.named("Q"), tree.literal("P"))

    val problems = GoVarAndConstTypeMayBeOmittedInspection().processFile(tree.file, InspectionManager.getInstance(tree.project))
    assertEquals(listOf("P" to "Type can be omitted"), problems.map { it.psiElement.text to it.descriptionTemplate })
    assertEquals(listOf("Delete type"), problems[0].fixes.map { it.familyName })
  }

  @Test
  fun `exported names used only in their package are reported, types of the exported API are not`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    tree.struct("Config")
    tree.struct("Options")
    tree.struct("local")
    // New takes an Options parameter, which makes Options part of the exported API, so it is not
    // reported; Config is not, and local is not exported.
    tree.function("New", "o", "Options")

    val problems = GoUnnecessarilyExportedIdentifiersInspection().processFile(tree.file, InspectionManager.getInstance(tree.project))
    assertEquals(listOf("Config", "New"), problems.map { it.psiElement.text })
    assertEquals("type spec <code>#ref</code> is exported but used only in its package #loc", problems[0].descriptionTemplate)

    // In a file named s_test.go, the exported struct Fixture gives no problem.
    val tests = GoTree(dir, "s_test.go").apply { struct("Fixture") }
    assertEquals(0, GoUnnecessarilyExportedIdentifiersInspection().processFile(tests.file, InspectionManager.getInstance(tests.project)).size)
  }
}
