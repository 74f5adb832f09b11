/*
 * After a testify function from the assert, require, mock or suite packages is completed, this
 * fills in its testing argument. The argument is filled in only when the function's first
 * parameter is a TestingT or testing.T. Visible parameters, variables and receivers are scanned
 * for exactly one usable value: a testing.T, whose name is used as it is, or a suite type
 * implementing TestingSuite, which becomes name.T(). That text goes right after the empty call's
 * left parenthesis, and the caret moves past it. When there are no candidates or more than one,
 * nothing is inserted.
 */
package com.selradex.completion.testify;

import com.selradex.completion.GoCompletionUtil;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoReference;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopes;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTestifyCompletionInsertHandler implements InsertHandler<LookupElement> {
  /**
   * Module path the located "testify" package must report, so an unrelated directory with a
   * similar name is rejected.
   */
  private static final String TESTIFY_IMPORT_PATH = "github.com/stretchr/testify";

  /**
   * Exact import paths whose functions get the argument filled in; other testify subpackages are
   * ignored.
   */
  private static final Set<String> TESTIFY_PACKAGES = Set.of(
    "github.com/stretchr/testify/assert",
    "github.com/stretchr/testify/require",
    "github.com/stretchr/testify/mock",
    "github.com/stretchr/testify/suite"
  );

  private static final String TESTING_T_TYPE_NAME = "TestingT";
  private static final String TESTING_SUITE_INTERFACE_NAME = "TestingSuite";

  @Override
  public void handleInsert(@NotNull final InsertionContext context, @NotNull LookupElement item) {
    PsiElement element = item.getPsiElement();
    if (element == null || !isTestifyAssertLikeFunction(element, context)) return;

    // Holds because isTestifyAssertLikeFunction already required a declaration whose signature
    // yields a first parameter type.
    assert element instanceof GoFunctionOrMethodDeclaration && ((GoSignatureOwner)element).getSignature() != null;

    // Commits the document so the PSI reflects the inserted call before the caret element is
    // looked up.
    PsiElement elementAtCaret = GoCompletionUtil.commitAndGetElementAtCaret(context);
    String testingTExpression = elementAtCaret != null ? findSingleTestingTExpression(elementAtCaret, (GoNamedSignatureOwner)element)
                                                       : null;
    if (testingTExpression == null) {
      return;
    }

    // The search for the enclosing call stops at the statement boundary, so an outer call is never
    // edited.
    GoCallExpr call = PsiTreeUtil.getParentOfType(elementAtCaret, GoCallExpr.class, false, GoStatement.class);
    GoArgumentList argumentList = call != null ? call.getArgumentList() : null;

    // Only an empty argument list with a closing parenthesis is filled, so arguments the user
    // already typed are never shifted.
    if (argumentList == null || !argumentList.getExpressionList().isEmpty() || argumentList.getRparen() == null) {
      return;
    }

    int parametersNumber = ((GoSignatureOwner)element).getSignature().getParameters().getDefinitionList().size();
    // Example: with three parameter definitions and a variable t, "t, " is inserted and further
    // arguments are expected; with exactly one definition, just "t" is inserted.
    String insertionText = parametersNumber == 1 ? testingTExpression : testingTExpression + ", ";

    int leftParenOffset = argumentList.getLparen().getTextOffset();
    context.getDocument().insertString(leftParenOffset + 1, insertionText);
    // Example: with the left parenthesis at offset 10, "t, " goes in at 11 and the caret lands at
    // 14, just before ")".
    int newCaretOffset = leftParenOffset + 1 + insertionText.length();
    // with a single parameter all arguments are already filled in,
    // so put the caret after the closing parenthesis
    if (parametersNumber == 1) {
      // Example: "t" inserted at 11 puts the caret at 12, before ")"; incrementing moves it to 13,
      // past ")".
      newCaretOffset++;
    }
    context.getEditor().getCaretModel().moveToOffset(newCaretOffset);
  }

  private static boolean isTestifyAssertLikeFunction(@NotNull PsiElement element, @NotNull InsertionContext context) {
    if (!(element instanceof GoFunctionOrMethodDeclaration)) return false;

    String importPath = GoUtil.getImportPath(element, context.getFile());
    if (importPath == null || !TESTIFY_PACKAGES.contains(importPath)) return false;

    // A null signature leaves the Optional empty, so the type is null and the check returns false.
    GoType firstParameterType = Optional.of((GoSignatureOwner)element)
      .map(f -> f.getSignature())
      .map(s -> s.getParameters().getTypeByIndex(0))
      .orElse(null);

    // The first parameter must be TestingT from the same testify package, or the standard testing
    // T.
    return firstParameterType != null && (
      GoTypeUtil.isKnownType(firstParameterType, context.getFile(), importPath, TESTING_T_TYPE_NAME, false)
      ||
      GoStdlibUtil.isTestingT(firstParameterType, context.getFile()));
  }

  /**
   * Returns the single candidate expression, or null when there are none, more than one, or the
   * only one is empty.
   */
  @Nullable
  private static String findSingleTestingTExpression(@NotNull PsiElement context,
                                                     @NotNull GoNamedSignatureOwner testifyFunction) {
    // Strict lookup of the nearest enclosing signature owner; outside any function or function
    // literal there is nothing to scan.
    GoSignatureOwner scope = PsiTreeUtil.getParentOfType(context, GoSignatureOwner.class, true);
    if (scope == null) return null;

    Ref<String> resultExpression = Ref.create();
    // Computed lazily, only when a candidate is not a testing T, because finding the interface
    // needs a package lookup and an index search.
    NullableLazyValue<GoInterfaceType> testifyTestingSuite = NullableLazyValue.lazyNullable(
      () -> Optional.ofNullable(findTestifyPackage(testifyFunction, context))
      .map(pkg -> getDirectoriesScope(pkg, context.getProject()))
      .map(pkgScope -> GoTypeUtil.findInterface(context.getProject(), pkgScope, TESTING_SUITE_INTERFACE_NAME))
      .orElse(null)
    );

    // Returning false from the processor stops the scan early.
    GoReference.processResolvableVariants(context, scope, (name, element) -> {
      // Only parameters, variables and receivers can supply a testing value; other resolvable
      // names are passed over.
      if (!(element instanceof GoParamDefinition) && !(element instanceof GoVarDefinition) && !(element instanceof GoReceiver)) {
        return true;
      }

      String testingTExpression = calculateTestingTExpression((GoNamedElement) element, context, testifyTestingSuite);
      if (testingTExpression == null) {
        return true;
      }

      if (resultExpression.isNull()) {
        resultExpression.set(testingTExpression);
        return true;
      }
      else {
        // A second candidate makes the choice ambiguous, so the result is cleared and the scan
        // ends.
        resultExpression.set(null);
        return false;
      }
    });

    // Turns an empty expression, produced for an unnamed element, into null.
    return StringUtil.nullize(resultExpression.get());
  }

  @Nullable
  private static GoPackage findTestifyPackage(@NotNull GoNamedSignatureOwner testifyFunction, @NotNull PsiElement context) {
    PsiDirectory containingDirectory = testifyFunction.getContainingFile().getContainingDirectory();
    // The search starts with the function's own directory and moves up to the first directory
    // whose name starts with "testify".
    PsiDirectory testifyDirectory = (PsiDirectory)PsiTreeUtil.findFirstParent(containingDirectory, p -> {
      return p instanceof PsiDirectory && ((PsiDirectory)p).getName().startsWith("testify");
    });

    GoPackage testifyPackage = testifyDirectory != null ? GoPackage.in(testifyDirectory, "testify") : null;
    // Vendoring affects the reported import path, so the comparison uses the same setting as the
    // context.
    return testifyPackage != null && TESTIFY_IMPORT_PATH.equals(getImportPath(testifyPackage, context)) ? testifyPackage : null;
  }

  @Nullable
  private static String getImportPath(@NotNull GoPackage pkg, @NotNull PsiElement context) {
    return pkg.getImportPath(GoVendoringUtil.isVendoringEnabled(context));
  }

  @NotNull
  private static GlobalSearchScope getDirectoriesScope(@NotNull GoPackage pkg, @NotNull Project project) {
    // The scope is recursive over every directory of the package, so the interface is found in any
    // of them.
    return GlobalSearchScopes.directoriesScope(project, true, pkg.getDirectories().toArray(VirtualFile.EMPTY_ARRAY));
  }

  @Nullable
  private static String calculateTestingTExpression(@NotNull GoNamedElement element,
                                                    @NotNull PsiElement context,
                                                    @NotNull NullableLazyValue<GoInterfaceType> testifyTestingSuite) {
    GoType type = element.getGoType(null);
    if (type == null) return null;

    // A testing T value is used by its own name.
    if (GoStdlibUtil.isStdLibType(type, context, "testing", "T")) {
      return StringUtil.notNullize(element.getName());
    }

    GoType unwrappedType = GoTypeUtil.unwrapPointerAndParTypes(type);
    // Named-type and builtin checks use the unwrapped type, while the interface check uses the
    // original, possibly pointer, type.
    if (GoTypeUtil.isNamedType(unwrappedType) && !GoPsiImplUtil.builtin(unwrappedType.resolve(context)) &&
        testifyTestingSuite.getValue() != null && GoTypeUtil.isImplementsInterface(testifyTestingSuite.getValue(), type, true, context)) {
      String variableName = element.getName();
      // A suite value supplies its testing value through name.T(); an unnamed element yields "",
      // which is later dropped.
      return variableName != null ? variableName + ".T()" : "";
    }

    return null;
  }
}
