// Stand-in for the YAML language framework (folding): only the members this project calls.
package org.jetbrains.yaml.folding;

import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.*;

import java.util.ArrayList;
import java.util.List;

/**
 * Folds multi-line YAML: documents, the values of key-values and sequence items. A region's
 * placeholder is "{...}" for a mapping, "[...]" for a sequence, "..." otherwise.
 */
public class YAMLFoldingBuilder {
  private static final int PLACEHOLDER_LENGTH = 20;

  /** The fold regions of the root's tree. */
  public final FoldingDescriptor[] buildFoldRegions(PsiElement root, Document document, boolean quick) {
    List<FoldingDescriptor> descriptors = new ArrayList<>();
    // Only the YAML regions are gathered here. The platform's builder is a custom folding builder
    // and also adds the regions marked by region comments, which this stub leaves out.
    buildLanguageFoldRegions(descriptors, root, document, quick);
    return descriptors.toArray(new FoldingDescriptor[0]);
  }

  public final String getPlaceholderText(FoldingDescriptor descriptor) {
    return getLanguagePlaceholderText(descriptor.getElement(), descriptor.getRange());
  }

  @SuppressWarnings("unchecked")
  protected void buildLanguageFoldRegions(List<? extends FoldingDescriptor> descriptors, PsiElement root, Document document, boolean quick) {
    collect((List<FoldingDescriptor>)descriptors, root);
  }

  private static void collect(List<FoldingDescriptor> descriptors, PsiElement element) {
    if ((element instanceof YAMLDocument || element instanceof YAMLKeyValue || element instanceof YAMLSequenceItem
         || element instanceof YAMLSequence || element instanceof YAMLMapping) && element.getNode() != null) {
      String text = element.getText().trim();
      if (text.contains("\n")) {
        TextRange range = element.getTextRange();
        int start = range.getStartOffset() + element.getText().indexOf(text);
        descriptors.add(new FoldingDescriptor(element.getNode(), new TextRange(start, start + text.length())));
      }
    }
    for (PsiElement child : element.getChildren()) collect(descriptors, child);
  }

  protected String getLanguagePlaceholderText(ASTNode node, TextRange range) {
    PsiElement psi = node.getPsi();
    if (psi instanceof YAMLKeyValue keyValue) {
      return normalizePlaceHolderText(keyValue.getKeyText()) + ": " + placeholderOf(keyValue.getValue());
    }
    if (psi instanceof YAMLSequenceItem item) return "- " + placeholderOf(item.getValue());
    return placeholderOf(psi);
  }

  private static String placeholderOf(PsiElement value) {
    if (value instanceof YAMLMapping) return "{...}";
    if (value instanceof YAMLSequence) return "[...]";
    if (value instanceof YAMLScalar scalar) return normalizePlaceHolderText(scalar.getTextValue());
    return "...";
  }

  protected boolean isRegionCollapsedByDefault(ASTNode node) {
    return false;
  }

  /** The text on one line, shortened to 20 characters with an ellipsis. */
  public static String normalizePlaceHolderText(String text) {
    if (text == null) return null;
    String oneLine = text.replaceAll("\\s+", " ").trim();
    return oneLine.length() <= PLACEHOLDER_LENGTH ? oneLine : oneLine.substring(0, PLACEHOLDER_LENGTH - 3) + "...";
  }
}
