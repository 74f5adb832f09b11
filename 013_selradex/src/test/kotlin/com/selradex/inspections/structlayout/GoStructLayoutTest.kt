/*
 * Tests the struct layout code. It covers amd64 sizes from GoGcSizes, the field order found by
 * GoOptimalFieldOrder, the GoStructLayout inspection and its reorder fix (including the one
 * registered in the inspection profile), and how GoTypeDescriptorFactory turns struct fields into
 * descriptors, with nested and cyclic structs.
 */
package com.selradex.inspections.structlayout

import com.intellij.codeInspection.InspectionManager
import com.intellij.profile.codeInspection.InspectionProfileManager
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.util.PsiTreeUtil
import com.selradex.GoTree
import com.selradex.inspections.structlayout.gosrc.GoGcSizes
import com.selradex.inspections.structlayout.gosrc.GoOptimalFieldOrder
import com.selradex.psi.GoStructType
import com.selradex.psi.impl.GoElementFactory
import com.selradex.psi.impl.GoPsiElements
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoStructLayoutTest {
  private val amd64 = GoGcSizes.forArch("amd64")!!
  private val bool = GoTypeDescriptor.Basic(GoBasicKind.Bool)
  private val int64 = GoTypeDescriptor.Basic(GoBasicKind.Int64)

  @Test
  fun `a struct of bool, int64, bool takes 24 bytes and 16 after reordering`() {
    val fields = listOf(bool, int64, bool)
    // On amd64 the bool sits at 0, the int64 is padded to 8 and ends at 16, the second bool sits
    // at 16, and the size rounds up to the 8-byte alignment, giving 24.
    assertEquals(24L, amd64.sizeof(GoTypeDescriptor.Struct(fields)))
    val order = GoOptimalFieldOrder.optimalOrder(fields, amd64)
    // Indices into fields: int64 first, then both bools at 8 and 9, and the size rounds up to 16.
    assertEquals(listOf(1, 0, 2), order)
    assertEquals(16L, amd64.sizeof(GoTypeDescriptor.Struct(order!!.map { fields[it] })))
  }

  @Test
  fun `the inspection reports the wasted bytes of a struct declared in code`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    tree.struct("S", "a" to tree.named("bool"), "b" to tree.named("int64"), "c" to tree.named("bool"))
    // Packed already has int64 before bool, giving 9 bytes rounded to 16 with nothing to gain, so
    // it is not reported.
    tree.struct("Packed", "b" to tree.named("int64"), "a" to tree.named("bool"))

    val problems = GoStructLayoutInspection().processFile(tree.file, InspectionManager.getInstance(tree.project))

    assertEquals(1, problems.size)
    assertEquals("S", problems[0].psiElement.text)
    // 24 − 16 = 8 bytes, and 8 / 24 ≈ 33%.
    assertEquals("Struct 'S' can be 8 bytes smaller (33%) by reordering its fields", problems[0].descriptionTemplate)
    assertEquals(listOf("Reorder the fields of 'S'"), problems[0].fixes.map { it.name })
  }

  @Test
  fun `the registered inspection's fix reorders the fields and keeps their tags and comments`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    // The field a has a leading comment and a tag, and b has a trailing line comment; both must
    // travel with their fields when they are reordered.
    val struct = "struct {\n\t// a flag\n\ta bool `json:\"a\"`\n\tb int64 // the count\n\tc bool\n}"
    // The struct is parsed from text so that it carries real comments and a tag, and is then
    // placed in a type declaration named S.
    val parsed = PsiTreeUtil.findChildOfType(GoElementFactory.createFileFromText(tree.project, "package s\nvar _ = $struct{}"), GoStructType::class.java)
    tree.top(GoPsiElements.TypeDeclaration().add(tree.kw("type "), GoPsiElements.TypeSpec().add(tree.id("S"), tree.ws(" "),
      GoPsiElements.SpecType().add(parsed as PsiElementBase))))
    // The inspection is taken from the current profile by its short name, so the registered
    // instance is what gets run.
    val inspection = InspectionProfileManager.getInstance(tree.project).currentProfile.getInspectionTool("GoStructLayout", tree.project)!!.tool
    val problem = (inspection as GoStructLayoutInspection).processFile(tree.file, InspectionManager.getInstance(tree.project)).single()

    problem.fixes.single().applyFix(tree.project, problem)

    // b moves first with its trailing comment; a follows with its leading comment and tag, then c.
    assertEquals("struct {\n\tb int64 // the count\n\t// a flag\n\ta bool `json:\"a\"`\n\tc bool\n}", tree.structType("S").text)
    assertEquals(listOf("b", "a", "c"), tree.structType("S").fieldDefinitions.map { it.name })
    assertEquals("a", tree.structType("S").fieldDeclarationList[1].tag.getValue("json"))
  }

  @Test
  fun `a named struct repeated in a nested struct is described, a cyclic one is not`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    tree.struct("P", "x" to tree.named("int32"), "y" to tree.named("int32"))
    // Line holds two P values, so it is expected as a struct of two P descriptors, each of two
    // int32.
    tree.struct("Line", "from" to tree.named("P"), "to" to tree.named("P"))
    tree.struct("Shape", "line" to tree.named("Line"), "ok" to tree.named("bool"))
    // Node holds itself by value, a cycle, so describeStructFields is expected to return null for
    // it.
    tree.struct("Node", "next" to tree.named("Node"))

    val shape = tree.structType("Shape")
    val described = GoTypeDescriptorFactory.describeStructFields(shape.fieldDeclarationList, shape)
    val p = GoTypeDescriptor.Struct(listOf(GoTypeDescriptor.Basic(GoBasicKind.Int32), GoTypeDescriptor.Basic(GoBasicKind.Int32)))
    // Shape's fields are expected as Line, described as Struct(p, p), followed by bool.
    assertEquals(listOf(GoTypeDescriptor.Struct(listOf(p, p)), bool), described)
    val node = tree.structType("Node")
    assertEquals(null, GoTypeDescriptorFactory.describeStructFields(node.fieldDeclarationList, node))
  }

  @Test
  fun `unsafe Pointer holds a pointer word`() {
    // A pointer word is 8 bytes on amd64, and all of unsafe.Pointer's 8 bytes count as pointer
    // data.
    assertEquals(8L, amd64.ptrdata(GoTypeDescriptor.Basic(GoBasicKind.UnsafePointer)))
    assertNotNull(GoGcSizes.forArch("386"))
  }
}
