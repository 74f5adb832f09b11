// Stand-in for the data flow framework's IR: only the members this project calls.
package com.intellij.rml.dfa.ir.cfg

import com.intellij.openapi.util.TextRange
import com.intellij.rml.dfa.ir.IrExpr

/** Builds one region of the IR control flow graph: the statements in order. */
class IrCfgRegionBuilder {
  sealed interface Stmt { val location: TextRange }

  /** The variable's value can change in ways the analysis does not see. */
  data class UncontrolledVar(val varId: Int, override val location: TextRange) : Stmt

  /** The variable's known value is dropped. */
  data class VarInvalidation(val varId: Int, override val location: TextRange) : Stmt

  /** An operation the analysis does not model; [expr] is still evaluated. */
  data class UnsupportedOperation(val expr: IrExpr, override val location: TextRange) : Stmt

  /** The variable is dereferenced; with [requireNotNil] a nil value there is a fault. */
  data class Dereference(val varId: Int, val requireNotNil: Boolean, val kind: Any, override val location: TextRange) : Stmt

  val statements: MutableList<Stmt> = ArrayList()

  fun addUncontrolledVarStmt(varId: Int, location: TextRange) { statements += UncontrolledVar(varId, location) }

  fun addVarInvalidationStmt(varId: Int, location: TextRange) { statements += VarInvalidation(varId, location) }

  fun addUnsupportedOperation(expr: IrExpr, location: TextRange) { statements += UnsupportedOperation(expr, location) }

  fun addDereferenceStmt(varId: Int, requireNotNil: Boolean, kind: Any, location: TextRange) {
    statements += Dereference(varId, requireNotNil, kind, location)
  }
}
