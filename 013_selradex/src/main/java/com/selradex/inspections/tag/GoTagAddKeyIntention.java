package com.selradex.inspections.tag;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTag;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a tag key to every field of the struct at the caret, each with the field's name in the last used style,
 * e.g. json:"user_id". Fields whose tag already holds the key are left alone.
 */
public final class GoTagAddKeyIntention implements IntentionAction {
  private static final Set<PsiFile> IN_PROGRESS = ConcurrentHashMap.newKeySet();
  private final String myKey;

  public GoTagAddKeyIntention() {
    this("json");
  }

  public GoTagAddKeyIntention(@NotNull String key) {
    myKey = key;
  }

  /** Whether the intention is editing the tags of [file] right now. */
  public static boolean isInProgress(@NotNull PsiFile file) {
    return IN_PROGRESS.contains(file);
  }

  @NotNull
  @Override
  public String getText() {
    return GoBundle.message("go.completion.add.tag.key.to.all.fields");
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiFile file) {
    return findStruct(editor, file) != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiFile file) {
    GoStructType struct = findStruct(editor, file);
    if (struct == null) return;
    IN_PROGRESS.add(file);
    try {
      Document document = editor.getDocument();
      List<GoFieldDeclaration> fields = struct.getFieldDeclarationList();
      // from the last field up, so the offsets of the fields above stay valid
      for (int i = fields.size() - 1; i >= 0; i--) {
        GoFieldDeclaration field = fields.get(i);
        String name = GoTagUtil.getFieldNameForTag(field.getFirstChild());
        if (name == null) continue;
        String pair = myKey + ":\"" + GoTagFieldNameStyle.getLastUsedStyle().apply(name) + "\"";
        GoTag tag = field.getTag();
        if (tag == null) {
          document.insertString(field.getTextRange().getEndOffset(), " `" + pair + "`");
        }
        else if (tag.getValue(myKey) == null) {
          String text = tag.getText();
          int close = tag.getTextRange().getEndOffset() - 1;
          boolean empty = text.length() <= 2 || Character.isWhitespace(text.charAt(text.length() - 2));
          document.insertString(close, empty ? pair : " " + pair);
        }
      }
    }
    finally {
      IN_PROGRESS.remove(file);
    }
  }

  private static GoStructType findStruct(Editor editor, PsiFile file) {
    if (editor == null) return null;
    PsiElement at = file.findElementAt(editor.getCaretModel().getOffset());
    return PsiTreeUtil.getParentOfType(at, GoStructType.class);
  }
}
