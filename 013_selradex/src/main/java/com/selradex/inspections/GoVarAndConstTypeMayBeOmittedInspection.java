/*
 * Flags the explicit type in a var or const spec as removable when every initializer already has
 * an identical type. The type is flagged as an unused-looking symbol and a fix deletes it.
 * Implementing the cleanup interface lets the inspection run as part of code cleanup.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.generics.GoGenericsUtilKt;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GoVarAndConstTypeMayBeOmittedInspection extends GoInspectionBase implements CleanupLocalInspectionTool {
  @NotNull
  @Override
  protected PsiElementVisitor buildVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitVarOrConstSpec(@NotNull GoVarOrConstSpec o) {
        super.visitVarOrConstSpec(o);
        GoType type = o.getType();
        GoType rawType = o.getRawType();
        // Specs without a declared type, or without initializers, have nothing to omit.
        if (type == null || rawType == null) return;
        List<GoExpression> expressions = o.getExpressionList();
        if (expressions.isEmpty()) return;
        // Each initializer must pass. Any failure returns without a report, and only a full pass
        // reaches the registration below.
        for (GoExpression expression : expressions) {
          GoType expressionType = expression.getGoType(null);
          // An unknown type or a C type cannot be compared reliably, so the spec is left alone.
          if (expressionType == null || GoTypeUtil.isCType(expressionType, expression)) return;
          // For a const, an untyped initializer relies on the written type to fix the constant's
          // type, so that type must stay.
          if (expressionType instanceof GoLightType.LightUntypedType && o instanceof GoConstSpec) return;
          // Identity is checked only when the initializer is not a reverse-inferred generic
          // function.
          if (!isReverseInferredGenericFunction(expression, expressionType) && GoTypeUtil.identical(type, expressionType, true, expression))
            continue;
          return;
        }
        holder.registerProblem(rawType, message("go.inspection.type.can.be.omitted.message"), ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                               GoDeleteQuickFix.Fixes.DELETE_TYPE_FIX);
      }

      private static boolean isReverseInferredGenericFunction(@NotNull GoExpression expression, @NotNull GoType expressionType) {
        if (!GoGenericsUtilKt.isGenericFunctionType(expressionType)) return false;
        // A generic function value counts as reverse-inferred unless it is an index expression
        // that explicitly instantiates its type arguments. In that case its type is fully known
        // and may be compared.
        return !(expression instanceof GoIndexOrSliceExpr && GoPsiUtil.isCallOrConversionWithTypeInstantiation((GoIndexOrSliceExpr)expression));
      }
    };
  }
}
