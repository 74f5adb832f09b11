package com.selradex.psi.impl

import com.selradex.GoTree
import com.selradex.psi.GoFunctionType
import com.selradex.psi.GoStructType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.impl.generics.getInstantiatedSpecType
import com.selradex.psi.impl.generics.getInstantiatedUnderlyingType
import com.selradex.psi.impl.generics.instantiated.GoInstantiatedElement
import com.selradex.psi.impl.generics.instantiated.GoInstantiatedType
import com.intellij.psi.util.PsiTreeUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoTypesMatcherTest {
  private val matcher = object : GoTypesMatcher(true, false, false, null) {
    override fun match(leftType: GoType?, rightType: GoType?): Boolean = matchTypes(leftType, rightType)
  }

  @Test
  fun `instantiated generic types match only with identical type arguments`(@TempDir dir: Path) {
    val t = GoTree(dir)
    // type List[T any] struct{}
    val parameters = GoPsiElements.TypeParameters().add(t.kw("["), GoPsiElements.TypeParameterDeclaration().add(
      GoPsiElements.TypeParamDefinition().add(t.id("T")), t.ws(" "),
      GoPsiElements.ConstraintElem().add(GoPsiElements.ConstraintTerm().add(t.named("any")))), t.kw("]"))
    t.top(GoPsiElements.TypeDeclaration().add(t.kw("type "), GoPsiElements.TypeSpec().add(
      t.id("List"), GoPsiElements.SpecType().add(parameters, t.ws(" "), GoPsiElements.StructType().add(t.kw("struct{}"))))))
    fun list(argument: String) = GoPsiElements.TypeName().add(GoPsiElements.TypeReferenceExpression().add(t.id("List")),
                                                               GoPsiElements.TypeArguments().add(t.kw("["), t.named(argument), t.kw("]"))) as GoType
    val (ints, otherInts, strings) = listOf("int", "int", "string").map(::list)
    listOf(ints, otherInts, strings).forEachIndexed { i, type -> t.variable("v$i", type as GoPsiElements.TypeName, t.kw("nil")) }

    assertTrue(matcher.match(ints, otherInts))
    assertFalse(matcher.match(ints, strings))

    // List[int] instantiates List's spec type with T bound to int
    val spec = PsiTreeUtil.findChildrenOfType(t.file, GoTypeSpec::class.java).single().specType
    val instantiated = getInstantiatedSpecType(spec, ints) as GoInstantiatedType
    assertEquals(spec, instantiated.generic)
    assertEquals(listOf("T" to "int"), instantiated.substitution.params.map { (p, a) -> p.name to a.type?.text })
  }

  @Test
  fun `a generic struct's field type is instantiated and type names resolve to their declarations`(@TempDir dir: Path) {
    val t = GoTree(dir)
    // type Box[T any] struct { v T }; var b Box[int] = nil
    val tRef = GoPsiElements.TypeReferenceExpression().also { it.add(t.id("T")) }
    val struct = GoPsiElements.StructType().add(t.kw("struct { "), GoPsiElements.FieldDeclaration().add(
      GoPsiElements.FieldDefinition().add(t.id("v")), t.ws(" "), GoPsiElements.TypeName().add(tRef)), t.kw(" }"))
    val parameters = GoPsiElements.TypeParameters().add(t.kw("["), GoPsiElements.TypeParameterDeclaration().add(
      GoPsiElements.TypeParamDefinition().add(t.id("T")), t.ws(" "),
      GoPsiElements.ConstraintElem().add(GoPsiElements.ConstraintTerm().add(t.named("any")))), t.kw("]"))
    t.top(GoPsiElements.TypeDeclaration().add(t.kw("type "), GoPsiElements.TypeSpec().add(
      t.id("Box"), GoPsiElements.SpecType().add(parameters, t.ws(" "), struct))))
    val boxRef = GoPsiElements.TypeReferenceExpression().also { it.add(t.id("Box")) }
    val box = GoPsiElements.TypeName().add(boxRef, GoPsiElements.TypeArguments().add(t.kw("["), t.named("int"), t.kw("]")))
    t.variable("b", box, t.kw("nil"))

    val field = (getInstantiatedUnderlyingType(struct as GoType, box as GoType) as GoStructType).fieldDeclarationList.single()
    assertTrue(field is GoInstantiatedElement<*>)
    val fieldType = field.type as GoInstantiatedType
    val typeParameter = GoTypeReference.create(tRef).resolve() as GoTypeParamDefinition
    assertEquals("int", fieldType.substitution.params[typeParameter]?.type?.text)
    assertSame(PsiTreeUtil.findChildrenOfType(t.file, GoTypeSpec::class.java).single(), GoTypeReference.create(boxRef).resolve())
  }

  @Test
  fun `a generic function type's signature is instantiated, so its result type is bound`(@TempDir dir: Path) {
    val t = GoTree(dir)
    // type F[T any] func() T; var f F[int] = nil
    val function = GoPsiElements.FunctionType().add(t.kw("func"), GoPsiElements.Signature().add(
      GoPsiElements.Parameters().add(t.kw("()")), t.ws(" "),
      GoPsiElements.Result().add(GoPsiElements.TypeName().add(GoPsiElements.TypeReferenceExpression().also { it.add(t.id("T")) }))))
    val parameters = GoPsiElements.TypeParameters().add(t.kw("["), GoPsiElements.TypeParameterDeclaration().add(
      GoPsiElements.TypeParamDefinition().add(t.id("T")), t.ws(" "),
      GoPsiElements.ConstraintElem().add(GoPsiElements.ConstraintTerm().add(t.named("any")))), t.kw("]"))
    t.top(GoPsiElements.TypeDeclaration().add(t.kw("type "), GoPsiElements.TypeSpec().add(
      t.id("F"), GoPsiElements.SpecType().add(parameters, t.ws(" "), function))))
    val f = GoPsiElements.TypeName().add(GoPsiElements.TypeReferenceExpression().also { it.add(t.id("F")) },
                                         GoPsiElements.TypeArguments().add(t.kw("["), t.named("int"), t.kw("]")))
    t.variable("f", f, t.kw("nil"))

    val signature = (getInstantiatedUnderlyingType(function as GoType, f as GoType) as GoFunctionType).signature!!
    val resultType = signature.resultType as GoInstantiatedType
    assertEquals(listOf("T" to "int"), resultType.substitution.params.map { (p, a) -> p.name to a.type?.text })
  }
}
