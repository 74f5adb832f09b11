/*
 * Runs an intention action when its completion item is chosen. The item's text is deleted, and the
 * caret goes back to where that text started. The document is committed so the intention sees the
 * edited file before it is checked and run.
 */
package com.selradex.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiDocumentManager;

import org.jetbrains.annotations.NotNull;

/** A lookup item that stands for an action: choosing it removes its text and runs the intention at the caret. */
public final class GoInvokeIntentionInsertHandler implements InsertHandler<LookupElement> {
  private final IntentionAction myIntention;

  public GoInvokeIntentionInsertHandler(@NotNull IntentionAction intention) {
    myIntention = intention;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    context.getDocument().deleteString(context.getStartOffset(), context.getTailOffset());
    context.getEditor().getCaretModel().moveToOffset(context.getStartOffset());
    // Commit so the file's PSI matches the deleted text, since isAvailable and invoke read
    // context.getFile().
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
    // When the intention is not available, nothing runs, but the item's text stays removed.
    if (myIntention.isAvailable(context.getProject(), context.getEditor(), context.getFile())) {
      myIntention.invoke(context.getProject(), context.getEditor(), context.getFile());
    }
  }
}
