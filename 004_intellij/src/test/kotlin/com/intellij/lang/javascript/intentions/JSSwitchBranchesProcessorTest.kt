/*
 * Checks how switch branch variants are collected from a TypeScript enum and from a union of
 * literal types, using small PSI stubs for the enum, its members, typed expressions, case clauses
 * and the switch. The enum test checks that every member is offered with its value and qualified
 * name. It also checks that a case naming the member and a case writing its literal value both
 * count as existing, and how a member prints as a property name. The union test checks that
 * literal values come out without names, that setting the call's flag gives none, and how a plain
 * string value is quoted.
 */
package com.intellij.lang.javascript.intentions

import com.intellij.lang.javascript.intentions.JSSwitchBranchesProcessor.JSEnumValue
import com.intellij.lang.javascript.psi.JSCaseClause
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSSwitchStatement
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeOwner
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSUnionType
import com.intellij.psi.impl.PsiElementBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JSSwitchBranchesProcessorTest {
  private class Enum(private val name: String) : PsiElementBase(), TypeScriptEnum {
    /**
     * The fields are the enum's JSField children, so members added with add become its fields.
     */
    override fun getFields(): Array<JSField> = children.filterIsInstance<JSField>().toTypedArray()
    override fun getQualifiedName(): String = name
  }

  private class Member(private val name: String, private val value: EnumConstantValue) : PsiElementBase(), TypeScriptEnumField {
    override fun getName(): String = name
    /**
     * Built from the owning enum: Color and Red give Color.Red, the name the processor reports.
     */
    override fun getQualifiedName(): String = "${owner.qualifiedName}.$name"
    override fun getConstantValue(): EnumConstantValue = value
    /**
     * The owner is the PSI parent, so a member must be added to an Enum before this is called.
     */
    override fun getOwner(): TypeScriptEnum = parent as TypeScriptEnum
  }

  /**
   * An expression whose type is fixed at construction, standing in for the typed switch and case
   * expressions.
   */
  private class Typed(private val type: JSType?) : PsiElementBase(), JSExpression, JSTypeOwner {
    override fun getJSType(): JSType? = type
  }

  private class Case(expression: Typed) : PsiElementBase(), JSCaseClause {
    init { add(expression) }
    override fun getCaseExpression(): JSExpression = children.single() as JSExpression
  }

  private class Switch(expression: Typed, vararg cases: Case) : PsiElementBase(), JSSwitchStatement {
    init { add(expression, *cases) }
    override fun getSwitchExpression(): JSExpression = children.first() as JSExpression
    override fun getCaseClauses(): Array<JSCaseClause> = children.filterIsInstance<JSCaseClause>().toTypedArray()
  }

  private val source = JSTypeSource.EMPTY

  @Test
  fun `an enum switch offers every member, and cases by member or by value count as present`() {
    // Red has the numeric value 1.0 and Green the string value g, so the two values have different
    // kinds.
    val red = Member("Red", EnumConstantValue.ofNumber(1.0))
    val green = Member("Green", EnumConstantValue.ofString("g"))
    val color = Enum("Color").add(red, green) as Enum
    // The switch is over the Color type. One case names Red through its type; the other writes
    // Green's value 'g' as a string literal.
    val switch = Switch(Typed(JSTypeImpl(source, color)),
                        Case(Typed(JSTypeImpl(source, red))),
                        Case(Typed(JSStringLiteralTypeImpl("g", false, "'g'", source))))

    val all = JSSwitchBranchesProcessor.getAllCaseVariants(switch)
    assertEquals(listOf(JSEnumValue(1.0, "Color.Red", null), JSEnumValue("g", "Color.Green", null)), all)
    // Both cases count as present: the member case contributes 1.0 and the literal case
    // contributes g.
    assertEquals(setOf<Any?>(1.0, "g"), JSSwitchBranchesProcessor.getExistingValues(JSSwitchBranchesProcessor.getExistingVariants(switch)))
    // An enum value prints as its qualified name, without the quote character.
    assertEquals("Color.Green", all[1].asPropertyName('"'))
  }

  @Test
  fun `a union of literals gives their values, and one member without values gives none`() {
    val union = JSUnionType(source, listOf(JSNumberLiteralTypeImpl(2, true, null, source), JSStringLiteralTypeImpl("a", true, null, source)))
    assertEquals(listOf(JSEnumValue(2, null, null), JSEnumValue("a", null, null)), JSSwitchBranchesProcessor.getAllCaseVariants(union, false))
    assertEquals(emptyList<JSEnumValue>(), JSSwitchBranchesProcessor.getAllCaseVariants(union, true), "widening literals have no fixed cases")
    // With no qualified name, a string value prints quoted with the given character, here "a".
    assertEquals("\"a\"", JSEnumValue("a", null, null).asPropertyName('"'))
  }
}
