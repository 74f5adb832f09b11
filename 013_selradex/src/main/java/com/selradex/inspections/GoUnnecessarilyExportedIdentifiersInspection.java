/*
 * Reports exported Go types, functions, methods and top-level vars or consts that no file outside
 * their own package refers to, in non-test files only. One visitor handles each kind of
 * declaration. A cheap public check comes first, then a reference search over the element's use
 * scope, and for types a scan of the package's public function signatures. Each report highlights
 * the identifier and offers two rename fixes.
 */
package com.selradex.inspections;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.go.GoGotoSuperHandler;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiUtilKt;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoRenameQuickFix;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.daemon.impl.quickfix.RenameElementFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;

public final class GoUnnecessarilyExportedIdentifiersInspection extends GoInspectionBase {
  /** The placeholder the problem view replaces with the reported element's text. */
  private static final String REF = "#ref";
  /**
   * The returned visitor captures the holder, so whether a search is affordable depends on the
   * holder being on-the-fly or batch.
   */
  @NotNull
  @Override
  protected PsiElementVisitor buildVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitTypeSpec(@NotNull GoTypeSpec o) {
        super.visitTypeSpec(o);
        // The && chain runs cheapest first, so the reference search and package scan only run for
        // public types. A type that a public function accepts or returns stays exported even when
        // nothing outside uses it.
        if (isCheapEnoughToSearch(o) && o.isPublic() && !isUsedOutsidePackage(o) && !isPartOfPublicAPI(o)) {
          registerProblem(o);
        }
      }

      @Override
      public void visitFunctionOrMethodDeclaration(@NotNull GoFunctionOrMethodDeclaration o) {
        super.visitFunctionOrMethodDeclaration(o);
        // A method that has a super method (matches an interface method) is skipped, because
        // renaming it would change what it implements.
        if (isCheapEnoughToSearch(o) && o.isPublic()
            && !(o instanceof GoMethodDeclaration && GoGotoSuperHandler.GoSuperMarkerProvider.hasSuperMethod(o))
            && !isUsedOutsidePackage(o)) {
          registerProblem(o);
        }
      }

      @Override
      public void visitVarOrConstDefinition(@NotNull GoVarOrConstDefinition o) {
        super.visitVarOrConstDefinition(o);
        // Only top-level definitions count; locals are never searched.
        if (isCheapEnoughToSearch(o) && o.isPublic() && GoPsiUtilKt.isGoTopLevelDeclaration(o) && !isUsedOutsidePackage(o)) {
          registerProblem(o);
        }
      }

      private boolean isCheapEnoughToSearch(@NotNull GoNamedElement o) {
        // Batch runs always search; only on-the-fly highlighting is limited by the cost check.
        return !holder.isOnTheFly() || GoInspectionUtil.isCheapEnoughToSearch(o);
      }

      private static boolean isUsedOutsidePackage(@NotNull GoNamedElement o) {
        PsiFile file = o.getContainingFile();
        // The processor returns false at the first reference from a file not directly accessible
        // from the declaring file, which stops the search. forEach then returns false, and
        // negating it yields true, meaning the element is used outside.
        return !GoReferencesSearch.search(o, o.getUseScope()).forEach(reference -> {
          ProgressManager.checkCanceled();
          PsiElement element = reference.getElement();
          return GoUtil.isDirectlyAccessible(file, element.getContainingFile());
        });
      }

      private boolean isPartOfPublicAPI(@NotNull GoTypeSpec typeSpec) {
        GoPackage pkg = GoPackage.of(typeSpec.getContainingFile());
        // With no package there is nothing to scan, so the type counts as not part of the API and
        // may be reported.
        if (pkg == null) {
          return false;
        }

        // processFiles stops when the callback returns false, which happens once a match is found;
        // negating the result gives true exactly when some file matched. Test files are skipped
        // and only non-method functions are examined.
        return !pkg.processFiles(psiFile -> {
          ProgressManager.checkCanceled();
          GoFile file = ObjectUtils.tryCast(psiFile, GoFile.class);
          boolean found = file != null && !GoTestFinder.isTestFile(file) && ContainerUtil.exists(file.getFunctions(), f -> f.isPublic() &&
                                                                                                             isUsedInSignature(typeSpec, f));
          return !found;
        });
      }

      private static boolean isUsedInSignature(@NotNull GoTypeSpec typeSpec, @NotNull GoFunctionDeclaration declaration) {
        GoSignature signature = declaration.getSignature();
        if (signature == null) {
          return false;
        }

        // The resolved type spec is compared by identity, so a different type with the same name
        // does not match. The result type is checked first, then each parameter declaration.
        return GoTypeUtil.findTypeSpec(signature.getResultType(), typeSpec, true) == typeSpec ||
               ContainerUtil.exists(signature.getParameters().getParameterDeclarationList(),
                      parameter -> GoTypeUtil.findTypeSpec(parameter.getType(), typeSpec, true) == typeSpec);
      }

      private void registerProblem(@NotNull GoNamedElement o) {
        String name = o.getName();
        PsiElement identifier = o.getIdentifier();
        // Without an identifier there is nothing to highlight, so nothing is reported.
        if (identifier == null) {
          return;
        }

        name = o.getName();
        if (StringUtil.isEmpty(name)) {
          return;
        }

        String description = UsageViewUtil.getType(o);
        // REF is filled in with the identifier text; the second fix offers the name with its first
        // letter lowered, for example Foo becomes foo.
        holder.registerProblem(identifier, message("go.inspection.problem.unnecessarily.exported.element", description, REF),
                               new GoRenameQuickFix(o), new RenameElementFix(o, StringUtil.decapitalize(o.getName())));
      }
    };
  }

  @Override
  protected boolean isEnabledOnFile(@NotNull GoFile file) {
    // Test files are excluded entirely, so their own exported identifiers are never reported.
    return super.isEnabledOnFile(file) && !GoTestFinder.isTestFile(file) ;
  }
}
