/*
 * Checks each //go:build comment during annotation and reports misplaced, duplicate, missing or
 * mismatched // +build lines, attaching quick fixes. visitComment reads the options from the
 * module's SDK, then compares offsets with the package clause and the comment's line position to
 * pick one of three branches. In the well-placed branch the blank-line check runs first, then the
 * duplicate check, which stops further checks. After that come the missing-lines and equivalence
 * checks. Both +build fixes canonicalize the directive, and the blank-line fix walks siblings the
 * same way as isFollowedByBlankLine.
 */
package com.selradex.highlighting.errors;

import com.selradex.formatter.GoBuildDirectivePostFormatProcessor;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.buildTag.GoBuildDirectiveOptions;
import com.selradex.inspections.buildTag.GoBuildElement;
import com.selradex.inspections.buildTag.GoBuildTagUtil;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.selradex.quickfix.GoPlaceBeforePackageQuickFix;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoTargetSdkVersionProvider;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.ObjectUtils;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoBuildDirectiveSpecChecker extends GoSpecCheckerBase {
  public GoBuildDirectiveSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitComment(@NotNull PsiComment comment) {
    super.visitComment(comment);
    // Options are looked up per comment from the SDK of the comment's module, so different modules
    // can report differently.
    GoBuildDirectiveOptions options = GoSdkService.getInstance(comment.getProject()).getSdk(GoUtil.module(comment)).getGoBuildDirectiveOptions();
    // Returns before any PSI inspection when all three report kinds are off.
    if (!options.isReportMisplacedDirective()
        && !options.isReportMissingPlusBuildTags()
        && !options.isReportSemanticErrors()) return;
    if (!GoPsiUtil.isGoBuildDirective(comment)) return;
    GoFile file = ObjectUtils.tryCast(comment.getContainingFile(), GoFile.class);
    GoPackageClause pkg = file != null ? file.getPackage() : null;
    // Without a package clause there is no reference position, so nothing is reported.
    if (pkg == null) return;
    // A directive counts as after the package when it starts past the clause's end offset; with a
    // clause ending at offset 20, a comment starting at 25 takes this branch.
    if (comment.getTextRange().getStartOffset() > pkg.getTextRange().getEndOffset()) {
      if (options.isReportMisplacedDirective()) {
        myHolder.newErrorAnnotation(comment.getTextRange(), GoInspectionMessageWithI18n.message("go.error.go.build.after.package"))
          .withFix(new GoPlaceBeforePackageQuickFix(comment, "go:build"))
          .create();
      }
    }
    else if (!GoFormatterUtil.isFirstElementOnLine(comment)) {
      // Reached when the directive sits before the package but shares its line with an earlier
      // element; no fix is offered here.
      if (options.isReportMisplacedDirective()) {
        myHolder.newErrorAnnotation(comment.getTextRange(), GoInspectionMessageWithI18n.message("go.error.go.build.non.first.element")).create();
      }
    }
    else {
      // A missing blank line is only a warning, unlike the placement errors above.
      if (options.isReportMisplacedDirective() && !isFollowedByBlankLine(comment)) {
        myHolder
          .newWarningAnnotation(comment.getTextRange(), GoInspectionMessageWithI18n.message("go.error.go.build.not.followed.by.blank.line"))
          .withFix(new InsertBlankLineAfterGoBuildFix(comment))
          .create();
      }

      // Any earlier directive among the previous siblings makes this one a duplicate. The return
      // skips the +build checks, so only the first directive is compared with the +build lines.
      if (options.isReportSemanticErrors() && hasGoBuildDirectiveBefore(comment)) {
        GoInspectionMessageWithI18n msg = GoInspectionMessageWithI18n.message("go.error.go.build.only.one.allowed");
        AnnotationBuilder annotation = myHolder.newErrorAnnotation(comment.getTextRange(), msg);
        withQuickFix(annotation, GoDeleteQuickFix.Fixes.DELETE_COMMENT_FIX, comment, msg).create();
        return;
      }

      // An empty list means the file has no // +build lines, which the missing-lines report
      // handles.
      List<PsiComment> plusBuildComments = file.getBuildFlagElements();
      if (plusBuildComments.isEmpty()) {
        reportMissingPlusBuildComments(comment, options);
      }
      else if (options.isReportSemanticErrors()) {
        GoBuildElement goBuildConstraint = GoBuildTagUtil.parseGoBuildElement(comment);
        // A directive that fails to parse gets no mismatch report.
        if (goBuildConstraint == null) return;
        List<String> plusBuildConstraints = GoBuildTagUtil.getPlusBuildConstraintsForGoBuildDirective(goBuildConstraint);
        // An empty conversion means the expression cannot be written as +build lines, so only a
        // fix-less warning is given.
        if (plusBuildConstraints.isEmpty()) {
          myHolder.newWarningAnnotation(comment.getTextRange(), GoInspectionMessageWithI18n.message("go.error.go.build.expression.is.too.complex"))
            .create();
        }
        else if (!areEquivalent(goBuildConstraint, plusBuildComments)) {
          // Reached when a conversion exists but the two forms disagree; the fix rewrites the
          // +build lines from the directive.
          myHolder
            .newWarningAnnotation(comment.getTextRange(),
                                  GoInspectionMessageWithI18n.message("go.error.go.build.and.plus.build.lines.dont.match"))
            .withFix(new UpdatePlusBuildCommentsFix(comment))
            .create();
        }
      }
    }
  }

  /**
   * Reports an error when the option is on outright. Otherwise it reports a warning when the
   * option applies to the target SDK version, and else it reports nothing.
   */
  private void reportMissingPlusBuildComments(@NotNull PsiComment goBuildDirective,
                                              @NotNull GoBuildDirectiveOptions options) {
    AnnotationBuilder annotation = null;
    if (options.isReportMissingPlusBuildTags()) {
      annotation = myHolder
        .newErrorAnnotation(goBuildDirective.getTextRange(), GoInspectionMessageWithI18n.message("go.error.go.build.without.plus.build"));
    }
    else if (options.isReportMissingPlusBuildTags(GoTargetSdkVersionProvider.getTargetGoSdkVersion(goBuildDirective))) {
      annotation = myHolder
        .newWarningAnnotation(goBuildDirective.getTextRange(), GoInspectionMessageWithI18n.message("go.error.go.build.without.plus.build"));
    }
    // Neither option applied, so there is nothing to create.
    if (annotation == null) return;
    GoBuildElement parsed = GoBuildTagUtil.parseGoBuildElement(goBuildDirective);
    List<String> plusBuildConstraints =
      parsed != null ? GoBuildTagUtil.getPlusBuildConstraintsForGoBuildDirective(parsed) : List.of();
    // The add fix is offered only when the directive converts to at least one +build line.
    if (!plusBuildConstraints.isEmpty()) {
      annotation = annotation.withFix(new AddPlusBuildCommentsFix(goBuildDirective));
    }
    annotation.create();
  }

  //expected: the //go:build constraint
  //plusBuildComments: the // +build comment lines
  public static boolean areEquivalent(@NotNull GoBuildElement expected, @NotNull List<PsiComment> plusBuildComments) {
    // Both sides are normalized into //go:build expression text before comparing. Objects.equals
    // also treats two null results as equivalent.
    return Objects.equals(GoBuildDirectivePostFormatProcessor.formatGoBuildElement(expected),
                          GoBuildDirectivePostFormatProcessor.convertToGoBuildExpression(expected.getProject(), plusBuildComments));
  }

  /**
   * Walks every previous sibling, not just adjacent ones, so any earlier directive at the same
   * tree level counts.
   */
  private static boolean hasGoBuildDirectiveBefore(@NotNull PsiElement element) {
    PsiElement result = element.getPrevSibling();
    while (result != null) {
      if (GoPsiUtil.isGoBuildDirective(result)) return true;
      result = result.getPrevSibling();
    }
    return false;
  }

  /**
   * Skips further build comments and looks for whitespace with at least two newlines. Any other
   * element first means no blank line, while running out of siblings counts as followed. For
   * "//go:build x\n// +build x\n\npackage", the "\n" has one newline, the +build comment is
   * skipped, and "\n\n" has two, so the result is true.
   */
  private static boolean isFollowedByBlankLine(@NotNull PsiComment goBuildDirective) {
    PsiElement sibling = goBuildDirective.getNextSibling();
    while (sibling != null) {
      if (sibling instanceof PsiWhiteSpace) {
        if (StringUtil.countChars(sibling.getText(), '\n') > 1) return true;
      }
      else if (!isBuildBlockComment(sibling)) return false;
      sibling = sibling.getNextSibling();
    }
    return true;
  }

  /**
   * A block is any run of //go:build directives and // +build comments.
   */
  private static boolean isBuildBlockComment(@NotNull PsiElement element) {
    return GoPsiUtil.isGoBuildDirective(element) || GoPsiUtil.isBuildTagComment(element);
  }

  /**
   * Offered when no +build lines exist; canonicalizing the directive is expected to produce them.
   */
  @ApiStatus.Internal
  public static final class AddPlusBuildCommentsFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    AddPlusBuildCommentsFix(@Nullable PsiComment element) {
      super(element);
    }

    @Override
    public @NotNull String getFamilyName() {
      return name();
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    public static @NotNull @IntentionName String name() {
      return GoBundle.message("go.fix.add.plus.build.comments");
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile psiFile,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // A start element that is not a comment leaves the file unchanged.
      PsiComment goBuildDirective = ObjectUtils.tryCast(startElement, PsiComment.class);
      if (goBuildDirective != null) {
        GoBuildDirectivePostFormatProcessor.canonicalize(goBuildDirective);
      }
    }
  }

  /**
   * Offered when existing +build lines disagree with the directive; it uses the same
   * canonicalization as the add fix.
   */
  @ApiStatus.Internal
  public static final class UpdatePlusBuildCommentsFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    public UpdatePlusBuildCommentsFix(@Nullable PsiComment element) {
      super(element);
    }

    @Override
    public @NotNull String getFamilyName() {
      return name();
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    public static @NotNull @IntentionName String name() {
      return GoBundle.message("go.fix.update.plus.build.comments");
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile psiFile,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PsiComment goBuildDirective = ObjectUtils.tryCast(startElement, PsiComment.class);
      if (goBuildDirective != null) {
        GoBuildDirectivePostFormatProcessor.canonicalize(goBuildDirective);
      }
    }
  }

  /**
   * Moves to the end of the build comment block and puts a blank line there, so the warning from
   * isFollowedByBlankLine goes away.
   */
  @ApiStatus.Internal
  public static final class InsertBlankLineAfterGoBuildFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    InsertBlankLineAfterGoBuildFix(@Nullable PsiComment element) {
      super(element);
    }

    @Override
    public @NotNull String getFamilyName() {
      return name();
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    public static @NotNull @IntentionName String name() {
      return GoBundle.message("go.fix.insert.blank.line.after.go.build");
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile psiFile,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // find the last build comment of the block; nothing to do if a blank line already follows
      PsiElement blockEnd = startElement;
      PsiElement sibling = startElement.getNextSibling();
      while (sibling != null) {
        if (sibling instanceof PsiWhiteSpace) {
          // A blank line already exists inside or after the block, so the fix leaves the file
          // unchanged.
          if (StringUtil.countChars(sibling.getText(), '\n') > 1) return;
        } else if (isBuildBlockComment(sibling)) {
          blockEnd = sibling;
        } else {
          // The first non-build element ends the block, so blockEnd remains the last build comment
          // seen.
          break;
        }
        sibling = sibling.getNextSibling();
      }

      PsiElement after = blockEnd.getNextSibling();
      if (after instanceof PsiWhiteSpace) {
        // Existing whitespace is replaced outright with two newlines rather than extended.
        after.replace(GoElementFactory.createNewLine(project, 2));
      }
      else {
        // With no whitespace after the block, the two newlines are inserted into the parent right
        // after blockEnd.
        blockEnd.getParent().addAfter(GoElementFactory.createNewLine(project, 2), blockEnd);
      }
    }
  }
}
