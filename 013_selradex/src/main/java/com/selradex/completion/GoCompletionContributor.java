package com.selradex.completion;

import com.selradex.psi.GoReferenceExpression;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.patterns.PlatformPatterns;

/** Go completion: at a reference expression, offers the names of the references that resolve nowhere in the file. */
public final class GoCompletionContributor extends CompletionContributor {
  public GoCompletionContributor() {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(GoReferenceExpression.class),
           new GoUnresolvedReferencesCompletionProvider());
  }
}
