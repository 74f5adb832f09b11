package com.selradex.template.integration;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.Value;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.PairProcessor;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoTemplateUtil {
  /**
   * Marks a type hint inside a comment. It is shared with adjustMatcher in the completion
   * contributor.
   */
  @NonNls @SuppressWarnings("SpellCheckingInspection") public static final String TYPE_HINT_PREFIX = "gotype:";

  @ApiStatus.Internal
  public static void processBuiltinFunctions(@NotNull PsiFile referenceContext,
                                             @Nullable Module module,
                                             @NotNull PairProcessor<? super String, ? super GoElement> processor) {
    processMapEntries(findBuiltinFunctionsMapLiteral(referenceContext, module), processor);
  }

  private static void processMapEntries(@Nullable GoCompositeLit mapLiteral,
                                        @NotNull PairProcessor<? super String, ? super GoElement> processor) {
    // A missing literal or literal value means the processor is never called.
    GoLiteralValue literalValue = mapLiteral != null ? mapLiteral.getLiteralValue() : null;
    if (literalValue == null) return;

    for (GoElement element : literalValue.getElementList()) {
      GoKey key = element.getKey();
      // Entries without a key, or whose key has no value, are skipped. Returning false from the
      // processor stops the walk early.
      Value<?> name = key != null ? key.getValue() : null;
      String builtinFunctionName = name != null ? name.toString() : null;
      if (builtinFunctionName != null && !processor.process(builtinFunctionName, element)) break;
    }
  }

  @Nullable
  private static GoCompositeLit findBuiltinFunctionsMapLiteral(@NotNull PsiFile referenceContext, @Nullable Module module) {
    // Holds the first literal found. Returning false from the file callback stops the package
    // scan, so later files are not searched; if no file matches, null is returned.
    Ref<GoCompositeLit> result = Ref.create();
    GoPackageUtil.processBuildableFilesInPackage("text/template", referenceContext, module,
                                                 GoPsiImplUtil.createContextOnElement(referenceContext), candidate -> {
                                                   if (candidate instanceof GoFile) {
                                                     GoCompositeLit literal = findBuiltinsLiteral((GoFile)candidate);
                                                     if (literal != null) {
                                                       result.set(literal);
                                                       return false;
                                                     }
                                                   }
                                                   return true;
                                                 });
    return result.get();
  }

  @Nullable
  private static GoCompositeLit findBuiltinsLiteral(@NotNull GoFile file) {
    // The variable form is checked first, and only the first variable named "builtins" in the file
    // is considered.
    GoVarDefinition builtins = ContainerUtil.getFirstItem(file.getVars("builtins"));
    if (builtins != null && builtins.findExpression() instanceof GoCompositeLit) {
      return ((GoCompositeLit)builtins.findExpression());
    }

    // As a fallback, each function named "builtins" with a body is searched. The first return
    // statement whose first expression is a composite literal supplies the map.
    for (GoFunctionDeclaration function : file.getFunctions("builtins")) {
      GoBlock block = function.getBlock();
      if (block == null) continue;

      for (GoStatement statement : block.getStatementList()) {
        if (statement instanceof GoReturnStatement &&
            ContainerUtil.getFirstItem(((GoReturnStatement)statement).getExpressionList()) instanceof GoCompositeLit) {
          return (GoCompositeLit)ContainerUtil.getFirstItem(((GoReturnStatement)statement).getExpressionList());
        }
      }
    }
    return null;
  }

  @Nullable
  public static GoType getTypeFromHint(@NotNull Project project, @NotNull GoTemplateDotTypeHint hint) {
    // A hint with no type part resolves to null without any index lookup.
    String type = hint.getType();
    return type != null ? GoTypeUtil.findType(project, hint.getImportPath(), type) : null;
  }

  @Nullable
  static String trimTypeHintCommentPrefix(@NotNull String text) {
    String noCommentStart = StringUtil.trimStart(text, "/*");
    if (noCommentStart.length() == text.length()) return null;
    String noSpaces = StringUtil.trimLeading(noCommentStart);
    String noPrefix = StringUtil.trimStart(noSpaces, TYPE_HINT_PREFIX);
    if (noPrefix.length() == noSpaces.length()) return null;
    return StringUtil.trimLeading(noPrefix);
  }

  @Nullable
  static GoTemplateDotTypeHint parseTypeHint(@Nullable String hintText) {
    if (hintText == null) return null;
    // The text is split at the last dot, and text with no dot becomes a path-only hint with a null
    // type. For example, "net/http.Request" has its last dot at 8 and gives path "net/http" and
    // type "Request".
    int lastDot = hintText.lastIndexOf('.');
    if (lastDot == -1) return new GoTemplateDotTypeHint(hintText, null);
    // A slash after the last dot means the dot belongs to a path segment. For example, in
    // "example.com/pkg" the dot is at 7 and a slash follows at 11, so the whole text becomes the
    // import path with no type.
    int slashAfterDot = hintText.indexOf('/', lastDot);
    return slashAfterDot != -1
           ? new GoTemplateDotTypeHint(hintText, null)
           : new GoTemplateDotTypeHint(hintText.substring(0, lastDot), hintText.substring(lastDot + 1));
  }
}
