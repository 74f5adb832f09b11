package com.selradex.inspections.tag;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoTag;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Struct tags: where they are and which field they belong to. */
public final class GoTagUtil {
  /** The token of a raw (back-quoted) string literal that is the tag of a struct field. */
  public static final ElementPattern<PsiElement> RAW_STRING_IN_STRUCT_TAG = (o, context) ->
    o instanceof PsiElement e && e.getParent() instanceof GoStringLiteral literal && literal.getRawString() != null &&
    literal.getParent() instanceof GoTag;

  private GoTagUtil() {
  }

  /** The name of the field whose tag holds [at]: its first field name, or an embedded field's type name; null outside a field. */
  @Nullable
  public static String getFieldNameForTag(@Nullable PsiElement at) {
    GoFieldDeclaration declaration = PsiTreeUtil.getParentOfType(at, GoFieldDeclaration.class);
    if (declaration == null) return null;
    List<GoFieldDefinition> definitions = declaration.getFieldDefinitionList();
    if (!definitions.isEmpty()) return definitions.get(0).getName();
    GoAnonymousFieldDefinition anonymous = declaration.getAnonymousFieldDefinition();
    if (anonymous == null) return null;
    // *pkg.Type embeds a field named Type
    String text = anonymous.getText().trim();
    return text.substring(text.lastIndexOf('.') + 1).replace("*", "");
  }
}
